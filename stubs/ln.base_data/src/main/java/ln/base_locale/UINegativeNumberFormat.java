// Stand-in for the outside module ln.base_data: how negative numbers are shown.
package ln.base_locale;

public enum UINegativeNumberFormat {
	MINUS_SIGN
}
