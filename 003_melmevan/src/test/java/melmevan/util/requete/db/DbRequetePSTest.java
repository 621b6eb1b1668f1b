/*
 * Tests the command strings DbRequetePS builds: a "Module^Action" name followed by "|key=value"
 * pairs, with a "row:" prefix on some commands. It also checks that testRPPS switches
 * getPSLabo_Cmd to the RPPS query, and that a RequeteParametree rejects a key from another enum.
 */
package melmevan.util.requete.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import melmevan.constant.IPS;
import melmevan.exception.ParameterException;
import melmevan.util.param.RequeteParametree;

class DbRequetePSTest {

    @Test
    void commands() throws Exception {
        // Each argument goes under its own key, in argument order.
        assertEquals("Labo^CreationLabo|IDLabo=L1|Libelle=Labo|VolumeAutorise=10|License=K|DatePriseEffet=20260101|DateFinValidite=20271231",
                DbRequetePS.creationLabo_Cmd("L1", "Labo", "10", "K", "20260101", "20271231"));
        assertEquals("row:Labo^GetLabo|IDLabo=L1|NumIDFactPS=123", DbRequetePS.getLabo_Cmd("L1", "123"));
        // EXECUTANT is written as CategoriePS=E.
        assertEquals("row:Labo^GetPSLabo|IDLabo=L1|NumIDFactPS=123|CategoriePS=E",
                DbRequetePS.getPSLabo_Cmd("L1", "123", IPS.CATPS.EXECUTANT));
        // The null third argument adds no key, and "filtre=true," comes before the names.
        assertEquals("row:Labo^GetPSLaboRPPS|filtre=true,|Nom=MARTIN|Prenom=PAUL",
                DbRequetePS.searchRPPSFonctPS_Cmd("MARTIN", "PAUL", null));
        assertEquals("row:PS^GetExec|NumIDFactPS=123", DbRequetePS.getExec_Cmd("123"));
        assertEquals("Labo^RegisterPSLabo|pk_LABO=1|pk_FONCTPS=2", DbRequetePS.registerPSLabo_Cmd("1", "2"));
        assertEquals("Labo^RegisterPSLoc|pk_LABO=1|pk_FONCTPS=2|Localisation=75", DbRequetePS.registerPSLoc_Cmd("1", "2", "75"));
        assertEquals("row:PS^GetCPS|NumIDFactPS=123", DbRequetePS.getCPS_Cmd("123"));
        assertEquals("PS^UpdateCPS", DbRequetePS.updateCPS_Cmd());
        assertEquals("PS^UpdateCPSFonctPS|pk_FONCTPS=9", DbRequetePS.updateCPSFonctPS_Cmd("9"));
        assertEquals("PS^UpdatePSManuel", DbRequetePS.updatePS_Manuel_Cmd());
        // getPS_Req returns a builder; the parameters added to it show in buildRequete.
        RequeteParametree req = DbRequetePS.getPS_Req();
        req.add(Enums.V_PS_GET_PARAM.NumIDFactPS, "123");
        assertEquals("PS^Get|NumIDFactPS=123", req.buildRequete());
        assertEquals("row:PS^GetZoneTarif|CodeConventionel=1|CodeSpecialite=01", DbRequetePS.getZoneTarif_Cmd("1", "01"));
        assertEquals("row:PS^GetLocalisation", DbRequetePS.getLocalisation_Cmd());
        // With a localisation given, Libelle is the wildcard "%".
        assertEquals("row:PS^GetLocalisation|LocalisationPS=75|Libelle=%", DbRequetePS.getLocalisation_Cmd("75"));
        assertEquals("row:PS^GetLocalisationLabo|LocalisationPS=75|Libelle=%", DbRequetePS.getLocalisationLabo_Cmd("75"));
        assertEquals("traitps^searchDeptPS|IDLabo=L1|PS=123", DbRequetePS.searchDept_Cmd("L1", "123"));
        // An empty speciality code becomes the wildcard "%".
        assertEquals("row:PS^GetSpecialitePS|CodeSpecialite=%", DbRequetePS.getSpecialitePS_Cmd(""));
        assertEquals("row:PS^GetSpecialitePS|DetailNorme=1", DbRequetePS.getSpecialiteNormePS_Cmd());
        // The pk_ key is written with an empty value.
        assertEquals("PS^insertUpdateSpecialitePS|CodeAction=I|Source=S|pk_SPECIALITEPS=", DbRequetePS.updateSpecialitePS_Cmd("I", "S"));
        assertEquals("PS^insertUpdateZonePS|CodeAction=U|pk_ZONEPS=", DbRequetePS.updateZonePS_Cmd("U"));
    }

    @Test
    void rppsSwitchAndForeignParameter() throws Exception {
        // With testRPPS set to "1", getPSLabo_Cmd uses GetPSLaboRPPS. PRESCRIPTEUR gives
        // CategoriePS=P and a null category leaves that key out. The property is cleared in
        // finally.
        System.setProperty("testRPPS", "1");
        try {
            assertEquals("row:Labo^GetPSLaboRPPS|filtre=true,|IDLabo=L1|CategoriePS=P|NumIDFactPS=123",
                    DbRequetePS.getPSLabo_Cmd("L1", "123", IPS.CATPS.PRESCRIPTEUR));
            assertEquals("row:Labo^GetPSLaboRPPS|filtre=true,|IDLabo=L1|NumIDFactPS=123", DbRequetePS.getPSLabo_Cmd("L1", "123", null));
        } finally {
            System.clearProperty("testRPPS");
        }
        // A request built on V_CPS_GET_PARAM throws ParameterException when given a V_PS_GET_PARAM
        // key.
        RequeteParametree req = new RequeteParametree(Enums.V_CPS_GET_PARAM.class, "x");
        assertThrows(ParameterException.class, () -> req.add(Enums.V_PS_GET_PARAM.NumIDFactPS, "1"));
    }
}
