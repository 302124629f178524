/** Stand-in for the outside module com.calnolio.lnswmgr_core: only the members that the console calls, and what their work needs. */
module com.calnolio.lnswmgr_core {
    requires transitive ln.base_lang;
    requires transitive ln.base_data;
    requires transitive com.calnolio.file;
    requires com.calnolio.http;
    requires org.apache.logging.log4j;
    requires org.apache.logging.log4j.core;
    requires org.jdom2;

    exports com.calnolio.lnswmgr_core;
    exports com.calnolio.lnswmgr_core.config;
    exports com.calnolio.lnswmgr_core.data;
    exports com.calnolio.lnswmgr_core.i18n;
    exports com.calnolio.lnswmgr_core.progress;
    exports com.calnolio.lnswmgr_core.service;
    exports com.calnolio.lnswmgr_core.update;
    exports com.calnolio.lnswmgr_core.util;
    exports com.calnolio.lnswmgr_update;
    exports com.calnolio.lnswmgr_update.progress;
    exports com.calnolio.lnswmgr_update.util;
    exports com.calnolio.program;
}
