/** Stand-in for the outside module com.calnolio.http: the HTTP access that the core stand-in needs. */
module com.calnolio.http {
    requires transitive ln.base_lang;
    exports com.calnolio.http;
}
