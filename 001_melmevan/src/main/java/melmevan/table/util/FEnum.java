/*
 * Modes a FormatElement can take; text makes it a literal, and every other mode reads the record.
 */
package melmevan.table.util;

public enum FEnum {
	text, ref, dateJJsMMsAAAA, dateJJMMAAAA, dateAAAAMMJJ, tp, mut, nouveau, crl_regime, crl_caisse, crl_tp,
	dateJJsMMsAAAAsHHsSS, organisme_amo
}
