package melmevan.util.uid;

import melmevan.listener.element.PatternElement;

/**
 * What a widget is made from: its label, the label width, its first value and its kind.
 */
public class WidgetArgument {
	public enum Type {
		Text
	}

	private final String label;
	private final int width;
	private final String defaut;
	private final Type type;
	private boolean empty = true;
	private PatternElement[] patternElements = new PatternElement[0];

	public WidgetArgument(String label, int width, String defaut, Type type) {
		this.label = label;
		this.width = width;
		this.defaut = defaut;
		this.type = type;
	}

	/* Whether the value may be left empty */
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public void setPatternElements(PatternElement[] patternElements) {
		this.patternElements = patternElements;
	}

	public String getLabel() {
		return label;
	}

	public int getWidth() {
		return width;
	}

	public String getDefaut() {
		return defaut;
	}

	public Type getType() {
		return type;
	}

	public boolean isEmpty() {
		return empty;
	}

	public PatternElement[] getPatternElements() {
		return patternElements;
	}
}
