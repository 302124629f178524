// Stand-in for the outside module ln.base_util.
package ln.base_util;

public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * @return true for null and for the empty string; white space is not empty
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * @return the string without leading and trailing white space, or null if nothing is left
	 */
	public static String trimToNull(String str) {
		if (str == null) {
			return null;
		}
		String trimmed = str.trim();
		return trimmed.isEmpty() ? null : trimmed;
	}
}
