package melmevan.widget.label;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import melmevan.util.uid.WidgetArgument;

public class WidgetFactory {

	/* The widget of the argument's kind: a TextLabel for Text */
	public static Control createIWidget(Composite parent, WidgetArgument wa) {
		return wa.getType() == WidgetArgument.Type.Text ? new TextLabel(parent, wa) : null;
	}
}
