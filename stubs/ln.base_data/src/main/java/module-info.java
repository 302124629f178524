/** Stand-in for the outside module ln.base_data: only the members that the console and the core stand-in call. */
module ln.base_data {
    requires transitive ln.base_lang;
    exports ln.base_data.text;
    exports ln.base_data.locale;
    exports ln.base_data.locale.dict;
    exports ln.base_data.i18n;
    exports ln.base_locale;

    // Localized texts are looked up through the registered localization services.
    uses ln.base_data.i18n.LocalizationService;
}
