/** Stand-in for the outside module com.calnolio.file: only the members that the console and the core stand-in call. */
module com.calnolio.file {
    exports com.calnolio.file;
}
