/**
 * Declares the module's dependencies and passes ln.base_lang and ln.base_data on to any module
 * that requires this one. It consumes LocalizationService providers and registers this module's
 * localization and base-locale service implementations for ServiceLoader.
 */
module com.calnolio.lnswmgr_console {
    requires transitive ln.base_lang;
    requires ln.base_util;
    requires transitive ln.base_data;
    requires ln.application;
    requires SingleInstance;
    requires com.calnolio.lnswmgr_core;
    requires com.calnolio.http;
    requires com.calnolio.file;
    requires org.jdom2;
    requires org.apache.logging.log4j;
    requires org.apache.logging.log4j.core;

    uses ln.base_data.i18n.LocalizationService;
    provides ln.base_data.i18n.LocalizationService
            with com.calnolio.lnswmgr_console._internal.ConsoleLocalizationService;
    provides ln.base_locale.BaseLocaleManagerService
            with com.calnolio.lnswmgr_console._internal.USEnglishBaseLocaleManagerService;
}
