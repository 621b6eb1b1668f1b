/*
 * Keeps rows of string values under a fixed array of column names, with lookup by column name or
 * index, search by value and semicolon-separated export. Each row is an inner Ligne made through
 * createLine, which also appends it to the shared list, so a row reads its table's column array to
 * resolve names. A column name resolves to its first position in that array, or -1 when absent.
 * Both getValueString overloads turn -1 or an out-of-range index into an empty string, and
 * findLigne turns an absent column into null.
 */
package melmevan.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import melmevan.util.StringUtils;

/**
 * Lines of values under named columns.
 */
public abstract class Table<T> implements ITable<T> {
	/**
	 * Shared by every Ligne for name lookup; the constructor keeps the array it is given.
	 */
	protected final String[] colonnes;
	protected final List<ILigne<T>> lignes = new ArrayList<>();

	protected Table(String[] colonnes) {
		this.colonnes = colonnes;
	}

	/**
	 * Compares the cell contents of two lines, not their identity.
	 */
	public static boolean equals(ILigne<?> a, ILigne<?> b) {
		return Arrays.equals(a.getLigne(), b.getLigne());
	}

	public ILigne<T> getLignes(int index) {
		return lignes.get(index);
	}

	public List<ILigne<T>> getLignes() {
		return lignes;
	}

	public ILigne<T> createLine() {
		// A new String array is all null, and Ligne turns each null into an empty string.
		return createLine(new String[colonnes.length]);
	}

	/**
	 * The line is added to this table before it is returned; a values array longer than the column
	 * list keeps its extra cells.
	 */
	public ILigne<T> createLine(String[] values) {
		Ligne l = new Ligne(values);
		lignes.add(l);
		return l;
	}

	public int lineLength() {
		return colonnes.length;
	}

	/* The first line whose column holds value; null when the column is absent */
	public ILigne<T> findLigne(String column, String value) {
		int i = colonne(column);
		if (i < 0)
			return null;
		for (ILigne<T> l : lignes) {
			if (l.getValueString(i).equals(value))
				return l;
		}
		return null;
	}

	/**
	 * Header, then one line per row, with cells joined by ';'. For example, columns id,nom and a
	 * row 1,x give "id;nom\n1;x".
	 */
	public String toStr() {
		StringBuilder sb = new StringBuilder(String.join(";", colonnes));
		for (ILigne<T> l : lignes)
			sb.append("\n").append(String.join(";", l.getLigne()));
		return sb.toString();
	}

	@Override
	public Iterator<ILigne<T>> iterator() {
		return lignes.iterator();
	}

	/**
	 * With duplicate names, the first position wins.
	 */
	private int colonne(String column) {
		return Arrays.asList(colonnes).indexOf(column);
	}

	class Ligne implements ILigne<T> {
		private final String[] values;

		Ligne(String[] values) {
			// Copies and pads to the column count, so the caller's array is not shared. For
			// example, 3 columns and {"a"} become {"a","",""} after the null replacement.
			this.values = Arrays.copyOf(values, Math.max(values.length, colonnes.length));
			for (int i = 0; i < this.values.length; i++)
				this.values[i] = StringUtils.notNull(this.values[i]);
		}

		@Override
		public String[] getLigne() {
			// Returns a clone, so callers cannot change the cells through the returned array.
			return values.clone();
		}

		@Override
		public String getValueString(String column) {
			return getValueString(colonne(column));
		}

		@Override
		public String getValueString(int column) {
			return column >= 0 && column < values.length ? values[column] : "";
		}

		@Override
		public void setValueString(String column, String value) {
			int i = colonne(column);
			if (i >= 0)
				setValueString(i, value);
		}

		@Override
		public void setValueString(int column, String value) {
			// Null is stored as an empty string, which keeps every cell non-null.
			values[column] = StringUtils.notNull(value);
		}

		@Override
		public void setValueInt(String column, int value) {
			setValueString(column, Integer.toString(value));
		}

		@Override
		public int getValueInt(String column) {
			// Gives 0 when the column is absent or its text is not a number.
			return StringUtils.parseInteger(getValueString(column));
		}

		@Override
		public int getSize() {
			return values.length;
		}

		@Override
		public String toDataString(int i, boolean b) {
			return String.join("|", values);
		}
	}
}
