// Stand-in for the outside module ln.base_data: how numbers are grouped and their decimals separated.
package ln.base_locale;

public enum UINumberFormat {
	COMMA_GROUPING_SEPARATOR_WITH_DOT_DECIMAL_SEPARATOR
}
