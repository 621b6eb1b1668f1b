/*
 * Checks FormatLigne against one twelve-column line. Chained addRef, addRefOr and add calls build
 * a format whose pieces are separated by spaces. Each piece is read by column name or index and
 * may be transformed by an FEnum. The tests pin the exact text of each transform, element access
 * by index, cloning, the createRef factories and the output for absent or odd values.
 */
package melmevan.table.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import melmevan.table.ILigne;
import melmevan.table.TableLocal;

class FormatLigneTest {
    /**
     * crlpoint is a dot, 44 spaces and then H, so index 45 holds H.
     */
    static final ILigne<Object> LIGNE = new TableLocal<>(new String[] { "nom", "prenom", "date", "dateh", "tp", "mut",
            "code", "crl", "amo", "vide", "alt", "crlpoint" }).createLine(new String[] { "DUPONT", "Jean", "19800512",
                    "20260102030405", "T", "M", "12A", "ABCDEFGHIJK0123400", "123456789", "", "ALT",
                    "." + " ".repeat(44) + "H" });

    @Test
    void formatsALine() {
        FormatLigne f = new FormatLigne("Identité").addRef("nom").addRef("prenom").add(" - ").addRefOr("vide", "alt")
                .addRef("date", FEnum.dateJJsMMsAAAA).addRef("date", FEnum.dateJJMMAAAA)
                .addRef("dateh", FEnum.dateAAAAMMJJ).addRef("dateh", FEnum.dateJJsMMsAAAAsHHsSS)
                .addRef("tp", FEnum.tp).addRef("mut", FEnum.mut).addRef("code", FEnum.nouveau)
                .addRef("crl", FEnum.crl_regime).addRef("crl", FEnum.crl_caisse).addRef("crl", FEnum.crl_tp)
                .addRef("amo", FEnum.organisme_amo);
        // Worked values: date 19800512 gives 12/05/1980 and 12051980, dateh 20260102030405 gives
        // 20260102 and 02/01/2026 03:04:05, and amo 123456789 gives 12 345 6789.
        assertEquals("DUPONT Jean - ALT 12/05/1980 12051980 20260102 02/01/2026 03:04:05 Tiers Payant (Mutuelle)  (Nouveau Code ) 01 234 H 12 345 6789",
                f.format(LIGNE));
        assertEquals("12051980", f.formatElement(8, LIGNE));
        // An index past the last piece gives empty text, as does formatting null.
        assertEquals("", f.formatElement(99, LIGNE));
        assertEquals("", f.format(null));

        // The clone keeps the name and formats identically.
        FormatLigne copie = f.clone();
        assertEquals("Identité", copie.getName());
        assertEquals(f.format(LIGNE), copie.format(LIGNE));
        assertEquals("Jean", FormatLigne.createRef(1).format(LIGNE));
        assertEquals("DUPONT", FormatLigne.createRef("nom").format(LIGNE));
        // createRef returns null for a negative index or a null name.
        assertNull(FormatLigne.createRef(-1));
        assertNull(FormatLigne.createRef(null));
    }

    @Test
    void elementRules() {
        // The true flag joins prenom to the previous piece with no space.
        assertEquals("DUPONTJean", new FormatLigne().addRef("nom").addRef("prenom", true).format(LIGNE));
        // addRefOr keeps the first column when it is non-empty. The empty vide above falls back to
        // alt.
        assertEquals("DUPONT", new FormatLigne().addRefOr("nom", "alt").format(LIGNE));
        // Other codes pass through; no "A", no marker; a short date gives nothing
        assertEquals("M T", new FormatLigne().addRef("mut", FEnum.tp).addRef("tp", FEnum.mut)
                .addRef("nom", FEnum.nouveau).format(LIGNE).trim());
        assertEquals("", new FormatLigne().addRef("tp", FEnum.dateJJsMMsAAAA).format(LIGNE));
        // A date with no time part gets 00:00:00.
        assertEquals("12/05/1980 00:00:00", new FormatLigne().addRef("date", FEnum.dateJJsMMsAAAAsHHsSS).format(LIGNE));
        // With a dot, only crl_tp reads, at character 45
        assertEquals("  H", new FormatLigne().addRef("crlpoint", FEnum.crl_regime).addRef("crlpoint", FEnum.crl_caisse)
                .addRef("crlpoint", FEnum.crl_tp).format(LIGNE));
        // organisme_amo passes 12A through unchanged.
        assertEquals("12A", new FormatLigne().addRef("code", FEnum.organisme_amo).format(LIGNE));
        // An absent value gives nothing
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
        // The four empty pieces still get the three spaces between them.
        assertEquals("   ", new FormatLigne().addRef("crl", FEnum.crl_regime).addRef("crl", FEnum.crl_caisse)
                .addRef("crl", FEnum.crl_tp).addRef("crl", FEnum.organisme_amo).format(absent));
    }
}
