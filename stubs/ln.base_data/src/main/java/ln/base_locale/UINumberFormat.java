// Stand-in for the outside module ln.base_data: how numbers are grouped and their decimals separated.
package ln.base_locale;

public enum UINumberFormat {
	DOT_GROUPING_SEPARATOR_WITH_COMMA_DECIMAL_SEPARATOR
}
