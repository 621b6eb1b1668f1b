package melmevan.widget.data;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class Data {
	public static final String TOOLTIPS = "tooltips";

	/* Keeps value under key on the widget; TOOLTIPS is also shown as the control's tooltip */
	public static void setData(Widget w, String key, String value) {
		w.setData(key, value);
		if (TOOLTIPS.equals(key) && w instanceof Control)
			((Control) w).setToolTipText(value);
	}
}
