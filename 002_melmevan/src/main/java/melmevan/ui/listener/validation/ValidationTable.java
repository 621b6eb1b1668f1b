/*
 * Validation rule for a TableWidget, reading the widget's item and selection counts each time it
 * runs. setDocument and setValue are ignored because the widget is given to the constructor.
 */
package melmevan.ui.listener.validation;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.widget.label.TableWidget;

/**
 * Valid while the table holds no row or a row is selected.
 */
public class ValidationTable implements IValidationListener {
	private final TableWidget table;

	public ValidationTable(TableWidget table) {
		this.table = table;
	}

	@Override
	public void setDocument(IDocument doc) {
	}

	@Override
	public void setValue(IValue v) {
	}

	@Override
	public Etat validation() {
		// For example, an empty table is valid, while three rows with none selected give FAUX.
		return table.getItemCount() == 0 || table.getSelectionCount() > 0 ? Etat.VALID : Etat.faux();
	}

	@Override
	public String getDescription() {
		return "Sélectionnez une ligne";
	}
}
