/*
 * Tests SSVUtil, which parses "|"-separated lines held as ByteArray into GroupData groups and
 * formats, looks up and swaps those groups. conversion and conversionTrace both build a
 * ListGroupData, but conversionTrace keeps fewer groups and puts the LOGREMOTE text into logInfo.
 * extract, find, replaceGroups and extractGroups are checked on tables, strings and ByteArray
 * lists. The PS rules are checked on card numbers, IDPS groups and RPPS columns, with and without
 * the testRPPS system property.
 */
package melmevan.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import melmevan.constant.IPS;
import melmevan.exception.ExceptionMelmevan;
import melmevan.table.ILigne;
import melmevan.table.TableLocal;

class SSVUtilTest {
    /**
     * Sample lines: the first field names the group and the fields after it are its values.
     */
    static final String IDPS = "IDPS|1|8|81012345674|4|M|MARTIN|PAUL|R";
    static final String ASSU = "ASSU|VIT|123456789|20301231|DUPONT|JEAN|01|0|1800575123456|78|1|12|7";
    static final String BENE = "BENE|DUPONT|DURAND|JEAN|1 RUE DE PARIS|75001|PARIS|0|01|1800575123456|78|20200101|19800512|1|AMO|20200101|20201231|20210101|20211231";

    /**
     * Wraps each string in a ByteArray, keeping their order, since the conversion methods take
     * ByteArray lines.
     */
    static List<ByteArray> lignes(String... lignes) {
        List<ByteArray> lst = new ArrayList<>();
        for (String l : lignes) {
            lst.add(new ByteArray(l));
        }
        return lst;
    }

    /**
     * Runs the plain conversion of the given strings with a new SSVUtil.
     */
    static ListGroupData groupes(String... lignes) throws ExceptionMelmevan {
        return new SSVUtil().conversion(lignes(lignes));
    }

    @Test
    void conversionOfLogLines() throws Exception {
        // Six lines go in and three groups come out: the ADRTRACE, RECHAMC_INFORESULTAT and
        // LOGREMOTE lines yield none, and the LOGREMOTE text is kept in logInfo.
        ListGroupData lst = new SSVUtil().conversionTrace(lignes(IDPS, "ADRTRACE|x", BENE, "INCONNU|a|b",
                "RECHAMC_INFORESULTAT|y", "LOGREMOTE|message distant"));
        assertEquals(3, lst.size());
        assertEquals("message distant", lst.logInfo.toString());
        // BENE is at index 1 because the ADRTRACE line gave no group.
        GroupData bene = lst.get(1);
        assertEquals(104, bene.getGroup());
        // Value indexes start after the group name: in BENE, index 0 is DUPONT and index 11 is the
        // birth date 19800512. Converting back rebuilds the whole line.
        assertEquals("19800512", bene.getValue(11));
        assertEquals("20201231", bene.getValue("DateFinDroits"));
        assertEquals(BENE, bene.convertToByteArray().convertToString());
        // FBENE joins the three names and the birth date, and FBENEDATE shows that date as
        // dd/MM/yyyy.
        assertEquals("DUPONT DURAND JEAN 19800512", SSVUtil.FBENE.format(bene));
        assertEquals("12/05/1980", SSVUtil.FBENEDATE.format(bene));
        assertEquals("MARTIN PAUL", SSVUtil.FPS.format(lst.get(0)));
        // An unknown group name gets number 0 and converts back to its name alone, without its
        // values.
        assertEquals(0, lst.get(2).getGroup());
        assertEquals("INCONNU", lst.get(2).convertToByteArray().convertToString());
        // A SITPS line is group 2; FSIT1 gives the 991234567 field and FSIT2 the name.
        GroupData sit = groupes("SITPS|1|0|1|31|4|123456789|0|CABINET DU PARC|991234567|1|||1|01|24|0|||||1").get(0);
        assertEquals("SITPS 2 991234567 CABINET DU PARC", sit.getGroupName() + " " + sit.getGroup() + " "
                + SSVUtil.FSIT1.format(sit) + " " + SSVUtil.FSIT2.format(sit));

        // Plain conversion keeps all five lines as groups, unlike conversionTrace.
        assertEquals(5, groupes(IDPS, "ADRTRACE|x", BENE, "INCONNU|a|b", "RECHAMC_INFORESULTAT|y").size());
        // A null list gives an empty result, not an exception.
        assertTrue(new SSVUtil().conversion(null).isEmpty());
        // A line cut inside the occurrences keeps what was read
        assertEquals("20200101", groupes(BENE.substring(0, BENE.indexOf("|20201231"))).get(0).getValue("DateDebutDroits"));
    }

    @Test
    void extractFindReplace() throws Exception {
        // The ASSU line is kept and the unknown line is dropped. Value 11 is the last field "7",
        // since ASSU has 12 values after its name.
        TableLocal<Object> table = new TableLocal<>();
        table.createLine(ASSU.split("\\|"));
        table.createLine(new String[] { "INCONNU", "a" });
        List<GroupData> extrait = new SSVUtil().extract(table);
        assertEquals(1, extrait.size());
        assertEquals("7", extrait.get(0).getValue(11));

        // The field named Depassement depends on the line length: c10 in the 15-field ACTE line,
        // but d9 in the 11-field one. The trailing "||" of IDPS gives "" rather than null for
        // CleNumIdNat.
        ArrayList<GroupData> actes = new SSVUtil().extract(Arrays.asList(
                "ACTE|c1|c2|c3|c4|c5|c6|c7|c8|x9|c10|c11|x12|x13|x14", "ACTE|d1|d2|d3|d4|d5|d6|d7|d8|d9|d10",
                "IDPS|1|8||", "INCONNU|a"));
        assertEquals(3, actes.size());
        assertEquals("c10", actes.get(0).getValue("Depassement"));
        assertEquals("c11", actes.get(0).getValue("CodeAssociation"));
        assertEquals("d9", actes.get(1).getValue("Depassement"));
        assertEquals("", actes.get(2).getValue("CleNumIdNat"));

        SSVUtil ssv = new SSVUtil();
        // find returns the first group with that number, here the first BENE at index 2, and null
        // when there is none.
        ListGroupData lst = groupes(IDPS, ASSU, BENE, BENE);
        assertSame(lst.get(2), ssv.find(lst, 104));
        assertNull(ssv.find(lst, 8));

        // The BENE of fse is replaced in place by the first BENE of chiffr. The ASSU, absent from
        // fse, is appended at the end. Group 8, in neither list, changes nothing.
        List<ByteArray> fse = lignes(IDPS, BENE, "ACTE|a");
        List<ByteArray> chiffr = lignes("BENE|X", "ASSU|Y", "BENE|Z");
        ssv.replaceGroups(fse, chiffr, 104, 101, 8);
        assertEquals(Arrays.asList(IDPS, "BENE|X", "ACTE|a", "ASSU|Y"), texte(fse));
        // extractGroups gives one line per number asked, in the order asked, so the repeated 104
        // yields BENE|X twice.
        assertEquals(Arrays.asList("BENE|X", "BENE|X", "ASSU|Y"), texte(ssv.extractGroups(fse, 104, 101, 104)));
    }

    /**
     * Turns each ByteArray back into a string so lists can be compared.
     */
    static List<String> texte(List<ByteArray> lst) {
        List<String> r = new ArrayList<>();
        lst.forEach(b -> r.add(b.convertToString()));
        return r;
    }

    @Test
    void psRules() throws Exception {
        // Card and centre rules as expected here: "99" is a health centre and null is not. A
        // number starting "00" is a test card. getCatCPS gives REEL for "99123456" with an IDPS
        // group, TEST without one, and null for "".
        GroupData idps = groupes(IDPS).get(0);
        assertTrue(SSVUtil.isCentreSante("99"));
        assertFalse(SSVUtil.isCentreSante(null));
        assertTrue(SSVUtil.isCarteTest("00123456"));
        assertFalse(SSVUtil.isCarteTest("12345678"));
        assertEquals(IPS.CAT_CPS.REEL, SSVUtil.getCatCPS(idps, "99123456"));
        assertEquals(IPS.CAT_CPS.TEST, SSVUtil.getCatCPS(null, "99123456"));
        assertEquals(IPS.CAT_CPS.REEL, SSVUtil.getCatCPS(null, "12345678"));
        assertNull(SSVUtil.getCatCPS(null, ""));
        // isRPPS holds for IDPS types 8 and 6, and fails for type 0 and for a null group.
        assertTrue(SSVUtil.isRPPS(idps));
        assertTrue(SSVUtil.isRPPS(groupes("IDPS|1|6").get(0)));
        assertFalse(SSVUtil.isRPPS(groupes("IDPS|1|0").get(0)));
        assertFalse(SSVUtil.isRPPS(null));
        // "12045678" counts as a CS category and "12345678" does not; the 3-character "120" fails
        // as well.
        assertTrue(SSVUtil.isCategorieCS("12045678"));
        assertFalse(SSVUtil.isCategorieCS("12345678"));
        assertFalse(SSVUtil.isCategorieCS("120"));
        // A decimal code becomes its character: 65 gives "A" and 233 gives "é".
        assertEquals("A", SSVUtil.convertNumLogiquePS("65"));
        assertEquals("é", SSVUtil.convertNumLogiquePS("233"));

        String[] colonnes = { "NumRPPS", "cleNumRPPS", "TypeIDNat", "typeIDNat", "NumIDNat", "CleNumIdNat" };
        TableLocal<Object> t = new TableLocal<>(colonnes);
        // A filled NumRPPS is returned with cleNumRPPS. Otherwise, with typeIDNat 6, NumIDNat
        // loses its last digit, giving 8101234567, and is followed by its key. TypeIDNat "0" gives
        // "".
        assertEquals("10000000000 9", SSVUtil.getIdentifiantRPPSBase(t.createLine(new String[] { "10000000000", "9", "8" })));
        assertEquals("8101234567 4", SSVUtil.getIdentifiantRPPSBase(t.createLine(new String[] { "", "", "", "6", "81012345674", "4" })));
        assertEquals("", SSVUtil.getIdentifiantRPPSBase(t.createLine(new String[] { "", "", "0", "8", "81012345674", "4" })));

        // Without testRPPS no identifier is built from IDPS. With it set to "1", type 8 gives
        // "8101234567 4" and type 0 gives "". The finally block clears the property so it does not
        // affect other tests.
        assertEquals("", SSVUtil.getIdentifiantRPPS(idps));
        System.setProperty("testRPPS", "1");
        try {
            assertEquals("8101234567 4", SSVUtil.getIdentifiantRPPS(idps));
            assertEquals("", SSVUtil.getIdentifiantRPPS(groupes("IDPS|1|0|81012345674|4").get(0)));
        } finally {
            System.clearProperty("testRPPS");
        }

        // CS_PS counts as both PS and CS, and its search modes are CS then PS.
        assertTrue(IPS.MODE_CONV_PS.CS_PS.isConvPS() && IPS.MODE_CONV_PS.CS_PS.isConvCS());
        assertFalse(IPS.MODE_CONV_PS.PS.isConvCS() || IPS.MODE_CONV_PS.CS.isConvPS());
        assertArrayEquals(new IPS.MODE_CONV_PS[] { IPS.MODE_CONV_PS.CS, IPS.MODE_CONV_PS.PS }, IPS.MODE_CONV_PS.CS_PS.getModeRech());
        assertArrayEquals(new IPS.MODE_CONV_PS[] { IPS.MODE_CONV_PS.PS }, IPS.MODE_CONV_PS.PS.getModeRech());
    }
}
