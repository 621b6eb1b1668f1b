package melmevan.util;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static String notNull(String s) {
		return s == null ? "" : s;
	}

	/* "1" and "true" are true, "0", "false" and anything else are false */
	public static boolean parseBoolean(String s) {
		return "1".equals(s) || Boolean.parseBoolean(s);
	}

	public static String buildList(String sep, String[] items) {
		return String.join(sep, items);
	}
}
