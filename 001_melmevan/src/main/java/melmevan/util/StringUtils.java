package melmevan.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	/* The first n characters; a shorter value is kept whole, null gives "" */
	public static String subString(String s, int n) {
		return s == null ? "" : s.length() <= n ? s : s.substring(0, n);
	}

	public static int indexOf(String s, String search) {
		return s == null ? -1 : s.indexOf(search);
	}

	/* Pads on the right up to len, e.g. rpad("19800512", 12, "0") gives "198005120000" */
	public static String rpad(String s, int len, String pad) {
		StringBuilder sb = new StringBuilder(notNull(s));
		while (sb.length() < len)
			sb.append(pad);
		return sb.toString();
	}

	/* Pads on the left up to len, e.g. lpad("7", 4, "0") gives "0007" */
	public static String lpad(String s, int len, String pad) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() + notNull(s).length() < len)
			sb.append(pad);
		return sb.append(notNull(s)).toString();
	}

	/* 0 for an empty or non-numeric value */
	public static int parseInteger(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean equalsInArray(String s, String[] values) {
		return Arrays.asList(values).contains(s);
	}

	public static String convertIsoLatin(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	public static String[] concat(String[][] arrays) {
		List<String> lst = new ArrayList<>();
		for (String[] array : arrays) {
			lst.addAll(Arrays.asList(array));
		}
		return lst.toArray(new String[lst.size()]);
	}
}
