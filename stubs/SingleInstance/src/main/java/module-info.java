/** Stand-in for the outside module SingleInstance: only the members that the console calls. */
module SingleInstance {
    exports com.calnolio.singleinstance;
}
