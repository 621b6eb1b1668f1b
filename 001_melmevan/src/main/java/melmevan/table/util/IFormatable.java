/*
 * A record that is read by name or index and rendered as a string; Table lines and GroupData
 * implement it.
 */
package melmevan.table.util;

public interface IFormatable {

	String toDataString(int i, boolean b);

	String getValueString(String name);

	String getValueString(int index);
}
