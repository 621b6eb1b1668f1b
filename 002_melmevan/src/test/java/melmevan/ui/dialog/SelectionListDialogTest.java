/*
 * Drives SelectionListDialog through real SWT shells. Each test queues an action with ensuite,
 * then opens the dialog. The action finds the visible shell with the given title, records what it
 * sees in vu, and ends by clicking a button or by being closed afterwards. The helpers find
 * widgets of a type across the whole child tree, pick buttons by label and send Selection events
 * by hand. The assertions then compare the returned index and the recorded values.
 */
package melmevan.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;
import melmevan.listener.element.PatternElement;
import melmevan.table.ILigne;
import melmevan.table.TableLocal;
import melmevan.table.util.FEnum;
import melmevan.table.util.FormatLigne;
import melmevan.table.util.IFormatable;
import melmevan.util.IFormat;
import melmevan.widget.label.TableWidget;

class SelectionListDialogTest {
	static final TableLocal<Object> TABLE = new TableLocal<>(new String[] { "nom", "prenom" });
	static final ILigne<Object> DUPONT = TABLE.createLine(new String[] { "DUPONT", "Jean" });
	static final ILigne<Object> MARTIN = TABLE.createLine(new String[] { "MARTIN", "Paul" });
	static final List<ILigne<Object>> LIGNES = List.of(DUPONT, MARTIN);
	/**
	 * Two formats over the two rows: one reads nom by name, the other reads prenom by index 1.
	 */
	static final FormatLigne[] FORMATS = { new FormatLigne("Nom").addRef("nom"), new FormatLigne("Prénom").addRef(1) };
	/**
	 * Values read inside the dialog actions, in the order recorded, and checked once the dialog
	 * returns.
	 */
	final List<Object> vu = new ArrayList<>();

	/* Runs the action once the dialog is open; a dialog still open afterwards is closed */
	static void ensuite(String titre, Consumer<Shell> action) {
		// asyncExec defers the search until events are dispatched. Shells with another title, or
		// hidden ones, are skipped.
		Display.getDefault().asyncExec(() -> {
			for (Shell s : Display.getDefault().getShells()) {
				if (titre.equals(s.getText()) && s.isVisible()) {
					try {
						action.accept(s);
					} finally {
						// The close is skipped when a button click has already disposed the shell.
						if (!s.isDisposed())
							s.close();
					}
				}
			}
		});
	}

	/**
	 * Searches depth first. A match that is itself a Composite is added, and its children are
	 * searched too.
	 */
	static <W extends Control> List<W> find(Composite c, Class<W> type) {
		List<W> lst = new ArrayList<>();
		for (Control child : c.getChildren()) {
			if (type.isInstance(child))
				lst.add(type.cast(child));
			if (child instanceof Composite)
				lst.addAll(find((Composite) child, type));
		}
		return lst;
	}

	static Button bouton(Shell s, String texte) {
		// get throws when no button has that label, which fails the action.
		return find(s, Button.class).stream().filter(b -> texte.equals(b.getText())).findFirst().get();
	}

	static void clic(Control c) {
		c.notifyListeners(SWT.Selection, new Event());
	}

	static void choisir(Shell s, int ligne) {
		// Selecting in code fires no event, so a Selection event is sent by hand to make the
		// dialog react.
		TableWidget tw = find(s, TableWidget.class).get(0);
		tw.select(ligne);
		clic(tw);
	}

	@Test
	void selectARowAndPressOk() {
		ensuite("Choix", s -> {
			vu.add(find(s, Text.class).get(0).getText());
			vu.add(find(s, TableWidget.class).get(0).getItem(1).getText(1));
			choisir(s, 1);
			clic(bouton(s, "OK"));
		});
		// The text field shows the old selection DUPONT through the Identité format, and row 1,
		// column 1 reads Paul. Choosing row 1 and pressing OK returns 1.
		assertEquals(1, SelectionListDialog.select("Choix", LIGNES, DUPONT, new FormatLigne("Identité").addRef("nom"), FORMATS, null));
		assertEquals(List.of("DUPONT", "Paul"), vu);
	}

	@Test
	void okFollowsTheValidations() {
		ensuite("Choix", s -> {
			// GTK selects the first row when the table takes the focus
			find(s, TableWidget.class).get(0).deselectAll();
			clic(find(s, TableWidget.class).get(0));
			// With no row selected, OK is disabled and the hint label shows. After row 0 is
			// chosen, OK is enabled. Annuler makes select return -1.
			vu.add(bouton(s, "OK").getEnabled());
			vu.add(find(s, Label.class).stream().anyMatch(l -> l.getText().equals("Sélectionnez une ligne")));
			choisir(s, 0);
			vu.add(bouton(s, "OK").getEnabled());
			clic(bouton(s, "Annuler"));
		});
		assertEquals(-1, SelectionListDialog.select("Choix", LIGNES, null, null, FORMATS, null));
		assertEquals(List.of(false, true, true), vu);

		SelectionListDialog d = new SelectionListDialog("Choix");
		d.setList(LIGNES, List.<IFormat>of(FORMATS));
		d.setOldSelection(MARTIN);
		ensuite("Choix", s -> {
			// setOldSelection(MARTIN) preselects row 1. update with three rows refreshes the table
			// to 3 items and leaves OK disabled, and Désélectionner makes open return 3.
			vu.add(find(s, TableWidget.class).get(0).getSelectionIndex());
			d.update(List.of(DUPONT, MARTIN, DUPONT), FORMATS);
			vu.add(find(s, TableWidget.class).get(0).getItemCount());
			vu.add(bouton(s, "OK").getEnabled());
			clic(bouton(s, "Désélectionner"));
		});
		assertEquals(3, d.open());
		// subList(3, 6) skips the three values recorded by the first dialog.
		assertEquals(List.of(1, 3, false), vu.subList(3, 6));
	}

	@Test
	void absentValuesAndFailedDialog() {
		IFormatable absent = new IFormatable() {
			public String toDataString(int i, boolean b) {
				return "";
			}

			public String getValueString(String name) {
				return null;
			}

			public String getValueString(int index) {
				return null;
			}
		};
		// Four refs on a line whose values are all null each give an empty piece, leaving only the
		// three spaces between them.
		FormatLigne[] crl = { new FormatLigne("Régime").addRef("crl", FEnum.crl_regime).addRef("crl", FEnum.crl_caisse)
				.addRef("crl", FEnum.crl_tp).addRef("crl", FEnum.organisme_amo) };
		ensuite("Absents", s -> {
			vu.add(find(s, TableWidget.class).get(0).getItem(0).getText(0));
			choisir(s, 0);
			clic(bouton(s, "OK"));
		});
		assertEquals(0, SelectionListDialog.select("Absents", List.of(absent), null, null, crl, null));
		assertEquals(List.of("   "), vu);
		// "DUPONT" is too short for crl_regime: the dialog fails and no row is chosen
		assertEquals(-1, SelectionListDialog.select("Court", LIGNES, null, null,
				new FormatLigne[] { new FormatLigne("Régime").addRef("nom", FEnum.crl_regime) }, null));
	}

	@Test
	void forcedRowAndSecondHeader() {
		SelectionListDialog d = new SelectionListDialog("Choix") {
			@Override
			protected int forceSelection() {
				// With row 1 forced, OK is enabled only while row 1 is selected.
				return 1;
			}
		};
		d.setList(LIGNES, FORMATS);
		d.setHeader2(new FormatLigne("Code"), "12", 80, false);
		d.setValidationHeader2(new PatternElement[] { new PatternElement("[0-9]{0,4}") }, new IValidationListener() {
			IValue v;

			public void setDocument(IDocument doc) {
			}

			public void setValue(IValue v) {
				this.v = v;
			}

			public Etat validation() {
				// The listener reads the field through the value given by setValue, and only four
				// characters pass.
				return v.getCurrentValue().length() == 4 ? Etat.VALID : Etat.faux();
			}

			public String getDescription() {
				return "Quatre chiffres";
			}
		});
		ensuite("Choix", s -> {
			Text code = find(s, Text.class).get(0);
			// "12ab" is refused by the [0-9]{0,4} pattern, so the field keeps "12". "1234" passes
			// both the pattern and the four-character listener.
			code.setText("12ab");
			vu.add(code.getText());
			code.setText("1234");
			vu.add(bouton(s, "OK").getEnabled());
			choisir(s, 0);
			vu.add(bouton(s, "OK").getEnabled());
			choisir(s, 1);
			vu.add(bouton(s, "OK").getEnabled());
			clic(bouton(s, "OK"));
		});
		assertEquals(1, d.open());
		assertEquals(List.of("12", true, false, true), vu);
		assertEquals("1234", d.getHeader2Value());
		assertEquals(1, d.getSelectionItem());
	}
}
