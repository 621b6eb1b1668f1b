/*
 * Builds a line format as an ordered list of FormatElement pieces (literal text, plain references,
 * typed references) through chained add methods, then renders it against an IFormatable. format
 * walks the list in order, and switchFonction appends each element's value shaped by its mode.
 * Dates are reordered, single-letter codes become labels, and fixed positions are cut out of long
 * codes. Between two consecutive non-text elements addSpace inserts a SPACE element, so references
 * come out space-separated. Copies and clones get their own list but share the FormatElement
 * instances.
 */
package melmevan.table.util;

import melmevan.util.GroupDataUtil;
import melmevan.util.IFormat;
import melmevan.util.StringUtils;
import melmevan.util.uid.IUid;

import java.util.ArrayList;

public class FormatLigne implements Cloneable, IFormat {
    protected String name;

    /**
     * -1 serves as the "no reference" value and yields null. Otherwise the line starts empty, so
     * addSpace adds nothing and the result holds exactly one ref element.
     */
    public static FormatLigne createRef(int ref) {
	if (ref == -1)
	    return null;
	return new FormatLigne().addRef(ref);
    }

    public static FormatLigne createRef(String str) {
	if (str == null)
	    return null;
	return new FormatLigne().addRef(str);
    }

    public FormatLigne(FormatLigne copy) {
	this(copy, "");
    }

    /**
     * Copies the element references into this object's own list, so later adds to the copy leave
     * the source untouched; a null name becomes "".
     */
    public FormatLigne(FormatLigne copy, String name) {

	this.name = name == null ? "" : name;
	for (FormatElement fe : copy.lst) {
	    lst.add(fe);
	}
    }

    public FormatLigne() {
	name = "";
    }

    public FormatLigne(String name) {
	this.name = name == null ? "" : name;
    }

    public final String getName() {
	return name;
    }

    public FormatLigne addRef(int index) {
	addSpace();
	lst.add(new FormatElement(index, FEnum.ref));
	return this;
    }

    /**
     * Adds no separator: a text element placed between references serves as the separator itself.
     */
    public FormatLigne add(String value) {
	lst.add(new FormatElement(value, FEnum.text));
	return this;
    }

    /**
     * Example: addRef("a").addRef("b") gives [ref a, SPACE, ref b], while addRef("a").add(",
     * ").addRef("b") gives [ref a, text, ref b] because the last element is text. On an empty list
     * nothing is added.
     */
    private void addSpace() {
	int n = lst.size();
	if (n > 0) {
	    FormatElement last = lst.get(n - 1);
	    if (last.mode == FEnum.text)
		;// ras
	    else
		lst.add(FormatElement.SPACE);

	}
    }

    public FormatLigne addRef(String value, FEnum format) {
	addSpace();
	lst.add(new FormatElement(value, format));

	return this;
    }

    public FormatLigne addRef(String value) {
	addSpace();
	lst.add(new FormatElement(value, FEnum.ref));

	return this;
    }

    public FormatLigne addRefOr(String value, String alternative) {
	addSpace();
	lst.add(new FormatElement(value, alternative, FEnum.ref));

	return this;
    }

    /**
     * With concat true the space is skipped, so the value is glued directly to the previous
     * element.
     */
    public FormatLigne addRef(String value, boolean concat) {
	if (!concat) {
	    addSpace();
	}
	lst.add(new FormatElement(value, FEnum.ref));

	return this;
    }

    /**
     * Declared after the methods, but as an instance initializer it runs before every constructor
     * body, so the copy constructor can fill it.
     */
    protected ArrayList<FormatElement> lst = new ArrayList<FormatElement>();

    /**
     * A null source gives "" rather than null; otherwise the elements are rendered in list order
     * into one string.
     */
    @Override
    public String format(IFormatable gd) {
	if (gd == null)
	    return "";
	StringBuilder sb = new StringBuilder();
	for (FormatElement element : lst) {
	    switchFonction(sb, gd, element);
	}

	return sb.toString();
    }

    /**
     * Renders a single element; an index at or past the size gives "", and the index must not be
     * negative because lst.get would throw.
     */
    public String formatElement(int index, IFormatable gd) {
	if (gd == null)
	    return "";
	StringBuilder sb = new StringBuilder();
	if (index < lst.size()) {
	    switchFonction(sb, gd, lst.get(index));
	}

	return sb.toString();
    }

    protected static void switchFonction(StringBuilder sb, IFormatable gd, FormatElement element) {
	// The value is read once before the switch, even for modes that ignore it; modes not listed
	// append nothing.
	String value = element.getValue(gd);
	int index;
	switch (element.mode) {
	    case text:
	    case ref:
		sb.append(StringUtils.notNull(value));
		break;
	    case dateJJsMMsAAAA:
		sb.append(StringUtils.notNull(formatDate1(value)));
		break;
	    case dateJJMMAAAA:
		sb.append(StringUtils.notNull(GroupDataUtil.formatDateYMD2DMY(value)));

		break;
	    case dateAAAAMMJJ:
		// Any exception from subString is printed to standard error, and this element then
		// contributes nothing.
		try {
		    sb.append(StringUtils.subString(value, 8));
		} catch (Exception e) {
		    System.err.println(e);
		}

		break;

	    case tp:
		String code = value;
		if ("T".equals(code)) {
		    sb.append("Tiers Payant");
		} else if ("H".equals(code)) {
		    sb.append("Hors Tiers Payant");
		} else {
		    sb.append(code);
		}

		break;
	    case mut:
		code = value;
		if ("C".equals(code)) {
		    sb.append("(AMC)");
		} else if ("M".equals(code)) {
		    sb.append("(Mutuelle)");
		} else {
		    sb.append(code);
		}

		break;
	    // Appends a fixed label only when "A" occurs anywhere in the value; the value itself is
	    // never written.
	    case nouveau:
		index = StringUtils.indexOf(value, "A");
		if (index != -1) {
		    sb.append(" (Nouveau Code )");
		}
		break;

	    // A null value appends nothing; another must be long enough for the positions read. Without a dot,
	    // regime reads 11 to 13, caisse reads 13 to 16 and tp reads 16 to 18. With a dot, regime
	    // and caisse append nothing and crl_tp reads character 45.
	    case crl_regime:
		if (value != null && value.indexOf(".") == -1)
		    sb.append(value.substring(11, 13));
		break;
	    case crl_caisse:
		if (value != null && value.indexOf(".") == -1)
		    sb.append(value.substring(13, 16));
		break;
	    case crl_tp:
		if (value == null)
		    break;
		// Example: without a dot, characters 16 and 17 equal to "00" give "H" and any other pair
		// gives "T"; with a dot, only an "H" at position 45 gives "H".
		if (value.indexOf(".") == -1)
		    sb.append("00".equals(value.substring(16, 18)) ? "H" : "T");
		else
		    sb.append("H".equals(value.substring(45, 46)) ? "H" : "T");
		break;

	    case dateJJsMMsAAAAsHHsSS:
		sb.append(StringUtils.notNull(formatDateHMS(value)));
		break;
	    case organisme_amo:
		// Example: "123456789" becomes "12 345 6789"; a value of any other length is appended
		// unchanged.
		if (value != null && value.length() == 9)
		    // groupes de 2, 3 et 4 caractères
		    sb.append(value.substring(0, 2)).append(" ").append(value.substring(2, 5)).append(" ")
		    .append(value.substring(5, 9));
		else
		    sb.append(StringUtils.notNull(value));
		break;
	    default:
		break;
	}
    }

    /**
     * Example: "12345678" becomes "78/56/1234 00:00:00", and "12345678abcdef" becomes "78/56/1234
     * ab:cd:ef". Input from 8 to 13 characters gets the zero time, and under 8 characters gives
     * "".
     */
    private static String formatDateHMS(String s) {
	if (StringUtils.isEmpty(s))
	    return "";

	if (s.length() < 8)
	    return "";

	StringBuilder sb = new StringBuilder();
	appendDate(s, sb);

	if (s.length() >= 14) {
	    sb.append(" ");
	    sb.append(s.substring(8, 10));
	    sb.append(":");
	    sb.append(s.substring(10, 12));
	    sb.append(":");
	    sb.append(s.substring(12, 14));
	} else {
	    sb.append(" 00:00:00");
	}
	return sb.toString();
    }

    /**
     * Delegates to the String overload with the uid's value, so the usual space rule applies.
     */
    public IFormat addRef(IUid uid) {
	return addRef(uid.getUid());
    }

    /**
     * Has the same length guard as formatDateHMS but writes only the date part: "12345678" becomes
     * "78/56/1234".
     */
    protected static String formatDate1(String s) {
	if (StringUtils.isEmpty(s))
	    return "";

	if (s.length() < 8)
	    return "";

	StringBuilder sb = new StringBuilder();
	appendDate(s, sb);
	return sb.toString();

    }

    /**
     * Reads positions 0-3, 4-5 and 6-7 and writes them reversed with slashes; the callers
     * guarantee at least 8 characters.
     */
    private static void appendDate(String s, StringBuilder sb) {
	sb.append(s.substring(6, 8));
	sb.append("/");
	sb.append(s.substring(4, 6));
	sb.append("/");
	sb.append(s.substring(0, 4));
    }

    /**
     * Does not call super.clone; it goes through the copy constructor, so the clone has its own
     * list holding the same elements and keeps the name.
     */
    @Override
    public FormatLigne clone() {
	return new FormatLigne(this, this.name);
    }

}
