/*
 * An SWT table with one column per given name that reports the first cell of its selected row as
 * its value. The table must sit in a shell opened by DialogNotification. Each selection change
 * looks up that dialog and reruns its validations, and addValidationListener registers rules with
 * the same dialog. Rows carry a tooltip in their data, shown when the mouse hovers over that row.
 * A row added as non-modifiable is drawn in dark grey.
 */
package melmevan.widget.label;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.widget.DialogNotification;
import melmevan.widget.data.Data;

/**
 * A table with one column per name. Its value is the first cell of the selected row, and a
 * selection runs the validations of its dialog.
 */
public class TableWidget extends Table implements IValue {

	/**
	 * Callback that receives a menu together with the table it opens for.
	 */
	public interface IMenuOpenT {
		void menuOpen(Menu menu, TableWidget table);
	}

	public TableWidget(Composite parent, int style, String[] columnNames, String name) {
		super(parent, style);
		setData("name", name);
		for (String c : columnNames)
			new TableColumn(this, SWT.NONE).setText(c);
		addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Fails if the shell has no DialogNotification stored.
				DialogNotification.getDialog(TableWidget.this).getDescription().validAndNotify();
			}
		});
		addListener(SWT.MouseHover, new Listener() {
			@Override
			public void handleEvent(Event e) {
				TableItem item = getItem(new Point(e.x, e.y));
				// A null tooltip clears the previous one when the pointer is over no row.
				setToolTipText(item == null ? null : (String) item.getData(Data.TOOLTIPS));
			}
		});
	}

	/**
	 * SWT refuses subclasses of Table unless this check is overridden.
	 */
	@Override
	protected void checkSubclass() {
	}

	public void addValidationListener(IValidationListener l) {
		// The value is given before registration, as validation listeners expect it before any
		// validation.
		l.setValue(this);
		DialogNotification.getDialog(this).addValidationListener(l);
	}

	/* A row that is not modifiable is shown in grey */
	public void addItem(String[] texts, String tooltip, boolean nonModifiable) {
		TableItem item = new TableItem(this, SWT.NONE);
		item.setText(texts);
		item.setData(Data.TOOLTIPS, tooltip);
		if (nonModifiable)
			item.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
	}

	public void addItem(String[] texts, String tooltip) {
		addItem(texts, tooltip, false);
	}

	@Override
	public String getCurrentValue() {
		// getText() reads the first column; "" when nothing is selected.
		return getSelectionCount() > 0 ? getSelection()[0].getText() : "";
	}
}
