package melmevan.table.util;

import melmevan.util.StringUtils;

/**
 * A text, or a reference to a value of the record, by name or by index.
 */
public class FormatElement {
	public static final FormatElement SPACE = new FormatElement(" ", FEnum.text);

	public final FEnum mode;
	private final String ref;
	private final String refOr;
	private final int index;

	public FormatElement(int index, FEnum mode) {
		this(null, null, index, mode);
	}

	public FormatElement(String ref, FEnum mode) {
		this(ref, null, -1, mode);
	}

	public FormatElement(String ref, String refOr, FEnum mode) {
		this(ref, refOr, -1, mode);
	}

	private FormatElement(String ref, String refOr, int index, FEnum mode) {
		this.ref = ref;
		this.refOr = refOr;
		this.index = index;
		this.mode = mode;
	}

	/* A text gives itself. A reference reads the record, and refOr when it is empty */
	public String getValue(IFormatable f) {
		if (mode == FEnum.text)
			return ref;
		String value = ref == null ? f.getValueString(index) : f.getValueString(ref);
		return StringUtils.isEmpty(value) && refOr != null ? f.getValueString(refOr) : value;
	}
}
