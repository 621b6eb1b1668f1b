/*
 * A named formatter that renders an IFormatable whole, or one element by index.
 */
package melmevan.util;

import melmevan.table.util.IFormatable;

public interface IFormat {

	String getName();

	String format(IFormatable f);

	String formatElement(int index, IFormatable f);
}
