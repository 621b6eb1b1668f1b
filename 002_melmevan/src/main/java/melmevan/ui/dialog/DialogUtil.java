/*
 * Maps an SWT system colour constant to the default display's Color; NOIR is black.
 */
package melmevan.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class DialogUtil {
	public static final int NOIR = SWT.COLOR_BLACK;

	public static Color getColor(int couleur) {
		return Display.getDefault().getSystemColor(couleur);
	}
}
