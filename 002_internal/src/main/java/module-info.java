/**
 * Declares the console module with its logging, XML, core and base-library dependencies, consumes
 * LocalizationService implementations, and registers its own localization service and US-English
 * locale manager as providers.
 */
module com.calnolio.lnswmgr_console {
    requires org.apache.logging.log4j.core;
    requires org.apache.logging.log4j;
    requires org.jdom2;

    requires com.calnolio.lnswmgr_core;
    requires com.calnolio.file;
    requires com.calnolio.http;
    requires ln.application;
    requires SingleInstance;

    // Transitive requires make ln.base_data and ln.base_lang readable to every module that reads
    // this one.
    requires transitive ln.base_data;
    requires transitive ln.base_lang;
    requires ln.base_util;

    uses ln.base_data.i18n.LocalizationService;

    provides ln.base_data.i18n.LocalizationService with com.calnolio.lnswmgr_console._internal.ConsoleLocalizationService;
    provides ln.base_locale.BaseLocaleManagerService with com.calnolio.lnswmgr_console._internal.USEnglishBaseLocaleManagerService;
}
