package melmevan.listener.element;

import java.util.regex.Pattern;

/**
 * A rule on the text of a field: the whole text must match the regular expression.
 */
public class PatternElement {
	private final Pattern pattern;

	public PatternElement(String regex) {
		pattern = Pattern.compile(regex);
	}

	public boolean accept(String text) {
		return pattern.matcher(text).matches();
	}
}
