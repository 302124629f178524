/** Stand-in for the outside module ln.base_lang: only the members that the console and the other stand-ins call. */
module ln.base_lang {
    requires transitive static org.jetbrains.annotations;
    exports com.calnolio.base.collection.map;
    exports com.calnolio.base.collection.list;
    exports com.calnolio.base.misc;
}
