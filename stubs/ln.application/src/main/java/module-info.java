/** Stand-in for the outside module ln.application: only the members that the console calls. */
module ln.application {
    requires org.apache.logging.log4j;
    exports ln.application;
}
