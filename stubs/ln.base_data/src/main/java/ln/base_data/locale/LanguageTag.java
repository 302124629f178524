// Stand-in for the outside module ln.base_data: the languages that texts are localized in.
package ln.base_data.locale;

public enum LanguageTag {
	en_US
}
