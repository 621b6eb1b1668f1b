/*
 * Gives a widget's current text; TableWidget returns its selected row's first cell.
 */
package melmevan.listener.element;

public interface IValue {

	String getCurrentValue();
}
