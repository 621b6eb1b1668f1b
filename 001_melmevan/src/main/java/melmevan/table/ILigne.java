package melmevan.table;

import melmevan.table.util.IFormatable;

/**
 * A line of a table. Reading an absent column gives "", writing one does nothing.
 */
public interface ILigne<T> extends IFormatable {

	String[] getLigne();

	void setValueString(String column, String value);

	void setValueString(int column, String value);

	void setValueInt(String column, int value);

	int getValueInt(String column);

	int getSize();
}
