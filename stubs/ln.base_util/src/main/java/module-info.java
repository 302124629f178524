/** Stand-in for the outside module ln.base_util: only the members that the console calls. */
module ln.base_util {
    exports ln.base_util;
}
