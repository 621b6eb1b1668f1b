/*
 * Exercises ADRUtil on the fixed group lines of SSVUtilTest. The tests cover building a LECADR
 * command and masking its code in the trace, and turning a reply into a table row and then into
 * groups. They also name each bad reply field, and select, reorder and reload beneficiary groups.
 * REPONSE lists its fields in IADR.BLOC_LECADR order after the LECADR prefix.
 */
package melmevan.util;

import static melmevan.util.SSVUtilTest.ASSU;
import static melmevan.util.SSVUtilTest.BENE;
import static melmevan.util.SSVUtilTest.IDPS;
import static melmevan.util.SSVUtilTest.groupes;
import static melmevan.util.SSVUtilTest.texte;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melmevan.exception.ParameterException;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;

class ADRUtilTest {
    static final String REPONSE = "LECADR|M|20260101|123456789|1800575123456|78|1|12|7|1800575123456|78|20200101|19800512|1";

    @Test
    void lecadrRound() throws Exception {
        ListGroupData lst = groupes(IDPS, ASSU, BENE);
        PrintStream out = System.out;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // System.out is swapped for a buffer to capture the trace, and restored in finally even if
        // the call throws.
        System.setOut(new PrintStream(trace));
        ByteArray cmd;
        try {
            cmd = ADRUtil.sendLECADR(2, "1234", "M", "D1", "20260101", lst);
        } finally {
            System.setOut(out);
        }
        // The command carries mode 2, code 1234 and D1, then the reply-shaped fields taken from
        // lst. substring(7) drops the seven characters of "LECADR|".
        assertEquals("LECADR|2|1234|D1|" + REPONSE.substring(7), cmd.convertToString());
        // The PIN stays out of the trace
        assertTrue(trace.toString().contains("LECADR|2|****|D1|" + REPONSE.substring(7)));
        assertFalse(trace.toString().contains("|1234|"));
        // A first argument of 0 leaves that field empty.
        assertTrue(ADRUtil.sendLECADR(0, "1234", "M", "D1", "20260101", lst).convertToString().startsWith("LECADR||1234|"));

        Table<?> reponse = ADRUtil.conversionLecADR(1, new ByteArray(REPONSE).split((byte) '|'));
        ILigne<?> l = reponse.getLignes(0);
        // The reply fields are zero-padded: Regime 1 becomes 01, Caisse 12 becomes 012 and Centre
        // 7 becomes 0007.
        assertEquals("01", l.getValueString("Regime"));
        assertEquals("012", l.getValueString("Caisse"));
        assertEquals("0007", l.getValueString("Centre"));

        ListGroupData retour = ADRUtil.conversion(reponse);
        assertEquals("ASSU", retour.get(0).getGroupName());
        assertEquals("1800575123456", retour.get(1).getValue(8));
        assertEquals("1800575123456_19800512_1", ADRUtil.buildInfo(retour, false));
        assertArrayEquals(new String[] { "01", "012", "0007" }, ADRUtil.extractOrganisme(retour));
        // A list holding only BENE gives no organism fields.
        assertArrayEquals(new String[] {}, ADRUtil.extractOrganisme(groupes(BENE)));
    }

    @Test
    void badReplyFieldsAreNamed() throws Exception {
        // Each pair overwrites one named reply field, and every one must be rejected with a
        // message giving the field and the bad value.
        String[][] fautes = { { "RangNais", "0" }, { "RangNais", "12" }, { "Regime", "0" }, { "Caisse", "000" },
                { "Caisse", "1234" }, { "Centre", "12345" }, { "DateNaisBene", "1980A512" } };
        for (String[] faute : fautes) {
            String[] champs = REPONSE.split("\\|", -1);
            // The +1 skips the LECADR prefix field.
            champs[1 + Arrays.asList(melmevan.constant.IADR.BLOC_LECADR).indexOf(faute[0])] = faute[1];
            ByteArray[] bt = new ByteArray(String.join("|", champs)).split((byte) '|');
            ParameterException e = assertThrows(ParameterException.class, () -> ADRUtil.conversionLecADR(1, bt));
            assertEquals("Champ incorrect:" + faute[0] + " (" + faute[1] + ")", e.getMessage());
        }
        String[] champs = REPONSE.split("\\|", -1);
        // Caisse and Centre sit at positions 7 and 8. Left empty, they are accepted and stay empty
        // rather than padded.
        champs[7] = "";
        champs[8] = "";
        ILigne<?> l = ADRUtil.conversionLecADR(1, new ByteArray(String.join("|", champs)).split((byte) '|')).getLignes(0);
        assertEquals("", l.getValueString("Caisse") + l.getValueString("Centre"));
    }

    @Test
    void beneficiaries(@TempDir File dir) throws Exception {
        String bene2 = BENE.replace("JEAN", "ANNE");
        ListGroupData lst = groupes(IDPS, ASSU, BENE, bene2, "INCONNU");
        // Only BENE and bene2 count. selectBene(2) keeps the second beneficiary and drops the
        // first, 0 drops both, and -1 returns the list unchanged, while other groups are kept.
        assertEquals(2, ADRUtil.countBene(lst));
        assertEquals(Arrays.asList(IDPS, ASSU, bene2, "INCONNU"), texte(gdLignes(ADRUtil.selectBene(lst, 2))));
        assertEquals(Arrays.asList(IDPS, ASSU), texte(gdLignes(ADRUtil.selectBene(lst, 0))));
        assertEquals(lst, ADRUtil.selectBene(lst, -1));

        ListGroupData inverse = groupes(BENE, ASSU);
        // The null entry is dropped, and BENE is moved after ASSU.
        inverse.add(1, null);
        assertEquals(Arrays.asList(ASSU, BENE), texte(ADRUtil.convertSelBene(inverse)));

        TableLocal<Object> t = new TableLocal<>(new String[] { "NirBene", "DateNaisBene", "RangNais", "DateReference",
                "DateRequete", "DateHeureRequeteADR", "FichierReponse" });
        ILigne<Object> l = t.createLine(new String[] { "180", "19800512", "1", "20260101", "", "1234" });
        // The line gives no FichierReponse. With DateRequete empty, DateHeureRequeteADR 1234 is
        // zero-padded to 00001234. Once DateRequete is set, it is used instead.
        assertEquals("180-19800512-1-20260101-00001234", ADRUtil.signatureAppel(l));
        l.setValueString("DateRequete", "20260102");
        assertEquals("180-19800512-1-20260101-20260102", ADRUtil.signatureAppel(l));

        // convertPJADR turns 5 into 500 and leaves empty text empty. isPJADR and isPJADROff tell
        // the two forms apart.
        assertEquals("500", ADRUtil.convertPJADR("5"));
        assertEquals("", ADRUtil.convertPJADR(""));
        assertTrue(ADRUtil.isPJADR("500") && ADRUtil.isPJADROff("5"));
        assertFalse(ADRUtil.isPJADR("5") || ADRUtil.isPJADROff("500"));
        GroupData amc = new GroupData(0, "AMC", null);
        amc.add("IdentifiantOrganismeComplementaireGU", "75500025");
        assertTrue(ADRUtil.isAMEADR(amc));

        File reponse = new File(dir, "reponse.txt");
        // The reply file mixes group lines with an ADRTRACE line, which is skipped, and a
        // LOGREMOTE line, which becomes the log info.
        Files.writeString(reponse.toPath(), String.join("\n", ASSU, "ADRTRACE|t", BENE, "LOGREMOTE|distant", ""));
        l.setValueString("FichierReponse", reponse.getPath());
        ListGroupData dossier = ADRUtil.loadBeneDossierAdr(l);
        assertEquals(Arrays.asList(ASSU, BENE), texte(gdLignes(dossier)));
        assertEquals("distant", dossier.logInfo.toString());
        // A null line gives null.
        assertNull(ADRUtil.loadBeneDossierAdr(null));
    }

    /**
     * Serialises each group again so the lists can be compared as text.
     */
    static java.util.List<ByteArray> gdLignes(ListGroupData lst) {
        java.util.List<ByteArray> r = new java.util.ArrayList<>();
        lst.forEach(g -> r.add(g.convertToByteArray()));
        return r;
    }
}
