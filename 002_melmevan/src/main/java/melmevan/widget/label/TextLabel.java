/*
 * Builds a row of a caption and a bordered text field, and refuses any edit whose resulting text
 * fails the argument's rules. The constructor reads the caption, width, default text, patterns and
 * empty-allowed flag from the WidgetArgument. The Verify listener rebuilds the would-be text and
 * asks accept, and the Modify listener then asks the enclosing dialog's description to revalidate
 * and notify. addValidationListener hands this widget to a listener as its value source, and
 * getCurrentValue returns the field's text.
 */
package melmevan.widget.label;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.listener.element.PatternElement;
import melmevan.util.StringUtils;
import melmevan.util.uid.WidgetArgument;
import melmevan.widget.DialogNotification;

/**
 * A label beside a text field. The field takes only a text that every pattern accepts, and an
 * empty one only where the argument allows it.
 */
public class TextLabel extends Composite implements IValue {
	private final Text text;
	private final WidgetArgument wa;

	TextLabel(Composite parent, WidgetArgument wa) {
		super(parent, SWT.NONE);
		this.wa = wa;
		setLayout(new GridLayout(2, false));
		Label label = new Label(this, SWT.NONE);
		label.setText(StringUtils.notNull(wa.getLabel()));
		GridData gd = new GridData();
		// A width of 0 or less leaves the caption at its natural size.
		gd.widthHint = wa.getWidth() > 0 ? wa.getWidth() : SWT.DEFAULT;
		label.setLayoutData(gd);
		text = new Text(this, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The default is set before the listeners are added, so it is neither checked against the
		// patterns nor reported to the dialog.
		text.setText(StringUtils.notNull(wa.getDefaut()));
		text.addListener(SWT.Verify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				String t = text.getText();
				// The candidate is the current text with the range from start to end replaced by
				// the typed text, e.g. "12" with "a" typed at 2 gives "12a". A false doit drops
				// the edit.
				e.doit = accept(t.substring(0, e.start) + e.text + t.substring(e.end));
			}
		});
		text.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event e) {
				DialogNotification.getDialog(TextLabel.this).getDescription().validAndNotify();
			}
		});
	}

	private boolean accept(String value) {
		if (value.isEmpty())
			return wa.isEmpty();
		// Every pattern must accept, so an empty pattern list accepts any non-empty text.
		for (PatternElement p : wa.getPatternElements()) {
			if (!p.accept(value))
				return false;
		}
		return true;
	}

	public void setEditable(boolean b) {
		text.setEditable(b);
	}

	public Text getText() {
		return text;
	}

	public void setLayoutData(int margin) {
		setLayoutData(null, margin);
	}

	/* Across the form, below above, or at the top when above is null */
	public void setLayoutData(Control above, int margin) {
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, margin);
		fd.right = new FormAttachment(100, -margin);
		fd.top = above == null ? new FormAttachment(0, margin) : new FormAttachment(above, margin);
		setLayoutData(fd);
	}

	public void addValidationListener(IValidationListener l) {
		// The listener gets this widget as its value before it is registered, so its validation
		// can read getCurrentValue.
		l.setValue(this);
		DialogNotification.getDialog(this).addValidationListener(l);
	}

	@Override
	public String getCurrentValue() {
		return text.getText();
	}
}
