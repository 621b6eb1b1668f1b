/*
 * Builds a modal SWT dialog in a fixed order: the subclass contents, a wrapping message label,
 * then a bar of buttons. It then pumps events until the shell is disposed. The dialog stores
 * itself on its shell under the class name, so any widget inside can find it with getDialog and
 * register validation listeners or trigger revalidation through the IDocument it exposes. Each
 * validAndNotify call asks every listener in registration order. It enables OK only when none is
 * invalid and puts their descriptions in the label, one per line. close records the code returned
 * by open, then disposes the shell.
 */
package melmevan.widget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;

/**
 * A modal dialog: its contents, a message line and a button bar. The validation listeners of its
 * widgets run whenever a value changes; OK is enabled only while they are all valid, and the
 * description of each invalid one is shown. open() returns the close code, 1 for OK.
 */
public abstract class DialogNotification<T> extends Dialog {
	/**
	 * Key under which the dialog is stored on its shell's data.
	 */
	private static final String DIALOG = DialogNotification.class.getName();

	protected Shell shell;
	/**
	 * Returned by open; stays 0 unless close is called with another value.
	 */
	private int code;
	private Composite buttonBar;
	private Button btnOk;
	private Label message;
	private final List<IValidationListener> listeners = new ArrayList<>();
	/**
	 * Lets listeners and widgets trigger revalidation without reaching the private method.
	 */
	private final IDocument document = new IDocument() {
		@Override
		public void validAndNotify() {
			DialogNotification.this.validAndNotify();
		}
	};

	protected DialogNotification(Shell parent, int style) {
		super(parent, style);
	}

	/* The dialog showing the control */
	public static DialogNotification<?> getDialog(Control c) {
		// Returns null for a control whose shell was not opened by this class.
		return (DialogNotification<?>) c.getShell().getData(DIALOG);
	}

	public int open() {
		// Reset so that closing the window directly gives 0, the same as Annuler.
		code = 0;
		shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
		// Must come before createContents so widgets built there can find the dialog through
		// getDialog.
		shell.setData(DIALOG, this);
		shell.setLayout(new GridLayout());
		Composite contents = new Composite(shell, SWT.NONE);
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createContents(contents);
		message = new Label(shell, SWT.WRAP);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		buttonBar = new Composite(shell, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		createButtonsBar(buttonBar);
		// Runs after the buttons exist, because it does nothing while btnOk is null; this is the
		// first check of listeners added in createContents.
		validAndNotify();
		// Packed after the first validation so the shell fits the message text.
		resizeDlg();
		shell.open();
		Display display = shell.getDisplay();
		// Ends when close disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return code;
	}

	protected abstract void createContents(Composite parent);

	protected void createButtonsBar(Composite p) {
		createButtonOk(p);
		createButtonAnnuler(p);
		// Called after the buttons are made, since it counts the bar's children; an override
		// adding buttons needs the same order.
		layoutButton();
	}

	public Button createButton(Composite p, String label) {
		Button b = new Button(p, SWT.PUSH);
		b.setText(label);
		b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return b;
	}

	public Button createButtonOk(Composite p) {
		btnOk = createButton(p, "OK");
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});
		// Makes Enter in the shell press OK.
		shell.setDefaultButton(btnOk);
		return btnOk;
	}

	public Button createButtonAnnuler(Composite p) {
		Button b = createButton(p, "Annuler");
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close(0);
			}
		});
		return b;
	}

	/* One column per button */
	public void layoutButton() {
		// One equal-width column per button.
		buttonBar.setLayout(new GridLayout(buttonBar.getChildren().length, true));
	}

	public void okPressed() {
		close(1);
	}

	public void close(int code) {
		this.code = code;
		// Disposing the shell ends the loop in open, which then returns the recorded code.
		shell.dispose();
	}

	public void resizeDlg() {
		shell.pack();
	}

	/* At least width x height, placed offsetW, offsetH from the corner of the parent */
	public void resizeBounds(int width, int height, int offsetW, int offsetH) {
		// The preferred size sets a minimum. For example, a parent at 100,50 with offsets 20,30, a
		// 400x300 request and a preferred 350x320 give bounds 120,80,400,320.
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Rectangle parent = getParent().getBounds();
		shell.setBounds(parent.x + offsetW, parent.y + offsetH, Math.max(width, size.x), Math.max(height, size.y));
	}

	public void addValidationListener(IValidationListener l) {
		// The document is handed over first so the listener can trigger revalidation later;
		// nothing is validated at registration.
		l.setDocument(document);
		listeners.add(l);
	}

	public IDocument getDescription() {
		return document;
	}

	private void validAndNotify() {
		// Skips calls made before the buttons exist or after the dialog closed.
		if (btnOk == null || btnOk.isDisposed())
			return;
		List<String> erreurs = new ArrayList<>();
		for (IValidationListener l : listeners) {
			if (l.validation() != Etat.VALID)
				erreurs.add(l.getDescription());
		}
		btnOk.setEnabled(erreurs.isEmpty());
		message.setText(String.join("\n", erreurs));
		// Re-lays out the label so the new text is given its size.
		message.requestLayout();
	}
}
