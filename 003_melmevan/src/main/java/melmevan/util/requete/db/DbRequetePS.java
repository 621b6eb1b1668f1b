/*
 * Builds the command strings for health-professional (PS) database requests, one static method per
 * command, with no state beyond constant command names. Most methods create a RequeteParametree
 * bound to a parameter enum class and a command name, add values with add, then return
 * buildRequete(). The others return a fixed command name unchanged, or hand off to
 * DbRequeteLicense. getPSLabo_Cmd picks between the local RPPS query and the DbRequeteLicense one
 * from a configuration property. getPS_Req is the one method that returns an unbuilt request, for
 * the caller to fill and build.
 */
package melmevan.util.requete.db;

import melmevan.constant.IPS;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.util.StringUtils;
import melmevan.util.param.Parametre;
import melmevan.util.param.RequeteParametree;
import melmevan.util.param.RequeteParametreeFilter;

public class DbRequetePS {
    /**
     * Command names given to RequeteParametree or returned as they are; getZoneTarif_Cmd is the
     * only user of this one.
     */
    private static final String ROW_PS_GET_ZONE_TARIF = "row:PS^GetZoneTarif";
    /**
     * Used only by getPS_Req, which leaves the parameters to its caller.
     */
    private static final String PS_GET = "PS^Get";

    private static final String ROW_PS_GET_CPS = "row:PS^GetCPS";

    /**
     * Public, and shared by searchRPPSFonctPS_Cmd and getPSLaboRPPS_Cmd, so both build requests
     * for the same command.
     */
    public static final String ROW_LABO_GET_PS_LABO_RPPS = "row:Labo^GetPSLaboRPPS";

    /**
     * Returned with no parameters by updateCPS_Cmd.
     */
    private static final String PS_UPDATE_CPS = "PS^UpdateCPS";

    private static final String PS_UPDATE_PS_MANUEL = "PS^UpdatePSManuel";

    private static final String PS_UPDATE_CPS_FONCT_PS = "PS^UpdateCPSFonctPS";

    private static final String PS_INSERT_UPDATE_SPECIALITEPS = "PS^insertUpdateSpecialitePS";

    private static final String PS_INSERT_UPDATE_ZONEPS = "PS^insertUpdateZonePS";

    public static String creationLabo_Cmd(String idlabo, String libelle, String volumeAutorise, String license, String datePriseEffet,
            String dateFinValidite) {
        return DbRequeteLicense.creationLabo_Cmd(idlabo, libelle, volumeAutorise, license, datePriseEffet, dateFinValidite);
    }

    public static String getLabo_Cmd(String idlabo, String numidfactps) throws ExceptionMelmevan {
        // setValue returns the Parametre, so each enum entry's parameter is valued in one chained
        // call and passed to the static varargs buildRequete.
        Parametre idLaboParam = EnumsCommon.V_LABO_GET_PARAM.IDLabo.getParametre().setValue(idlabo);
        Parametre numIdFactPsParam = EnumsCommon.V_LABO_GET_PARAM.NumIDFactPS.getParametre().setValue(numidfactps);
        return Parametre.buildRequete("row:Labo^GetLabo", idLaboParam, numIdFactPsParam);
    }

    public static String getPSLabo_Cmd(String idlabo, String numidfactps, IPS.CATPS catps)
            throws ParameterException {
        // When the RPPS test property is true the request is built locally; otherwise
        // DbRequeteLicense builds it. In both branches a null catps becomes an empty string before
        // it is passed on.
        if (MyProperties.getPropertyTestRPPS()) {
            return getPSLaboRPPS_Cmd(idlabo, numidfactps, catps == null ? "" : catps.toString());
        }
        return DbRequeteLicense.getPSLabo_Cmd(idlabo, numidfactps, catps == null ? "" : catps.toString());
    }

    public static String searchRPPSFonctPS_Cmd(String nom, String prenom, IPS.CATPS catps) throws ParameterException {
        // Uses the same command and filter arguments as getPSLaboRPPS_Cmd, but selects by name and
        // first name instead of laboratory and identifier.
        RequeteParametree req = new RequeteParametree(EnumsCommon.V_PSLABO_GET_PARAM.class, ROW_LABO_GET_PS_LABO_RPPS,
                new RequeteParametreeFilter(true, ""));
        req.add(EnumsCommon.V_PSLABO_GET_PARAM.Nom, nom);

        req.add(EnumsCommon.V_PSLABO_GET_PARAM.Prenom, prenom);
        // A null catps becomes "", and isEmpty then keeps CategoriePS out of the request entirely
        // rather than adding it with an empty value.
        String cat = catps == null ? "" : catps.toString();
        if (!StringUtils.isEmpty(cat)) {
            req.add(EnumsCommon.V_PSLABO_GET_PARAM.CategoriePS, cat);
        }
        return req.buildRequete();
    }

    /**
     * Private and reached only through getPSLabo_Cmd, which has already turned a null category
     * into "".
     */
    private static String getPSLaboRPPS_Cmd(String idlabo, String numidfactps, String catps) throws ParameterException {
        RequeteParametree req = new RequeteParametree(EnumsCommon.V_PSLABO_GET_PARAM.class, ROW_LABO_GET_PS_LABO_RPPS,
                new RequeteParametreeFilter(true, ""));

        req.add(EnumsCommon.V_PSLABO_GET_PARAM.IDLabo, idlabo);
        // As in searchRPPSFonctPS_Cmd, an empty category is left out rather than sent as a blank
        // value.
        if (!StringUtils.isEmpty(catps)) {
            req.add(EnumsCommon.V_PSLABO_GET_PARAM.CategoriePS, catps);
        }
        req.add(EnumsCommon.V_PSLABO_GET_PARAM.NumIDFactPS, numidfactps);

        return req.buildRequete();
    }

    public static String getExec_Cmd(String numidfactps) throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_PS_GET_PARAM.class, "row:PS^GetExec");
        req.add(Enums.V_PS_GET_PARAM.NumIDFactPS, numidfactps);

        return req.buildRequete();
    }

    public static String registerPSLabo_Cmd(String pk_labo, String pk_fonctps) throws ExceptionMelmevan {
        return DbRequeteLicense.registerPSLabo_Cmd(pk_labo, pk_fonctps);
    }

    public static String registerPSLoc_Cmd(String pk_labo, String pk_fonctps, String loc) throws ExceptionMelmevan {
        return DbRequeteLicense.registerPSLoc_Cmd(pk_labo, pk_fonctps, loc);
    }

    public static String getCPS_Cmd(String numidfactps) throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_CPS_GET_PARAM.class, ROW_PS_GET_CPS);
        req.add(Enums.V_CPS_GET_PARAM.NumIDFactPS, numidfactps);
        return req.buildRequete();
    }

    /**
     * Returns the bare command name with no parameter attached.
     */
    public static String updateCPS_Cmd() {
        return PS_UPDATE_CPS;
    }

    /**
     * Puts the single pk_FONCTPS key into a request built over the V_PS_UP_PARAM parameter set.
     */
    public static String updateCPSFonctPS_Cmd(String pk_FONCTPS) throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_PS_UP_PARAM.class, PS_UPDATE_CPS_FONCT_PS);
        req.add(Enums.V_PS_UP_PARAM.pk_FONCTPS, pk_FONCTPS);
        return req.buildRequete();
    }

    /**
     * Like updateCPS_Cmd, returns only the command name.
     */
    public static String updatePS_Manuel_Cmd() throws ExceptionMelmevan {
        return PS_UPDATE_PS_MANUEL;
    }
    
    
    /**
     * The request is returned unbuilt, so the caller must add its own V_PS_GET_PARAM values and
     * call buildRequete itself.
     */
    public static RequeteParametree getPS_Req(){
         return new RequeteParametree(Enums.V_PS_GET_PARAM.class,PS_GET);
    }

    public static String getZoneTarif_Cmd(String codeConv, String codeSpe)
            throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_ZONE_TARIF_GET_PARAM.class, ROW_PS_GET_ZONE_TARIF);
        req.add(Enums.V_ZONE_TARIF_GET_PARAM.CodeConventionel, codeConv);
        req.add(Enums.V_ZONE_TARIF_GET_PARAM.CodeSpecialite, codeSpe);
        return req.buildRequete();
    }

    /**
     * Overload with no parameters at all; the one-argument version below targets the same command.
     */
    public static String getLocalisation_Cmd() {
        return "row:PS^GetLocalisation";
    }

    public static String getLocalisation_Cmd(String dept)
            throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_LOCPS_GET_PARAM.class, "row:PS^GetLocalisation");
        req.add(Enums.V_LOCPS_GET_PARAM.LocalisationPS, dept);
        // Libelle is always "%", never a caller value; only the department varies.
        req.add(Enums.V_LOCPS_GET_PARAM.Libelle, "%");
        return req.buildRequete();
    }

    public static String getLocalisationLabo_Cmd(String dept)
            throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_LOCPS_GET_PARAM.class, "row:PS^GetLocalisationLabo");
        req.add(Enums.V_LOCPS_GET_PARAM.LocalisationPS, dept);
        // Same fixed "%" Libelle as getLocalisation_Cmd, sent to the laboratory variant of the
        // command.
        req.add(Enums.V_LOCPS_GET_PARAM.Libelle, "%");
        return req.buildRequete();
    }

    public static String searchDept_Cmd(String idlabo, String ps) throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_LOCPS_GET_PARAM.class, "traitps^searchDeptPS");
        req.add(Enums.V_LOCPS_GET_PARAM.IDLabo, idlabo);
        req.add(Enums.V_LOCPS_GET_PARAM.PS, ps);

        return req.buildRequete();
    }

    public static String getSpecialitePS_Cmd(String codeSpecialite) throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_SPECIALITEPS_GET_PARAM.class, "row:PS^GetSpecialitePS");
        // An empty code is replaced by "%". A null code is not accepted, because
        // codeSpecialite.isEmpty() throws NullPointerException.
        req.add(Enums.V_SPECIALITEPS_GET_PARAM.CodeSpecialite, codeSpecialite.isEmpty() ? "%" : codeSpecialite);
        return req.buildRequete();
    }

    // retourne les spécialités avec le détail des normes
    public static String getSpecialiteNormePS_Cmd() {
        RequeteParametree req = new RequeteParametree(Enums.V_SPECIALITEPS_GET_PARAM.class, "row:PS^GetSpecialitePS");
        try {
            // A ParameterException from add is caught and printed here, so this method declares no
            // exception. If it occurs, buildRequete still runs without DetailNorme.
            req.add(Enums.V_SPECIALITEPS_GET_PARAM.DetailNorme, "1");
        } catch (ParameterException e) {
            e.printStackTrace();
        }
        return req.buildRequete();
    }

    public static String updateSpecialitePS_Cmd(String codeAction, String source) throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_SPECIALITEPS_UP_PARAM.class, PS_INSERT_UPDATE_SPECIALITEPS);
        req.add(Enums.V_SPECIALITEPS_UP_PARAM.CodeAction, codeAction);
        req.add(Enums.V_SPECIALITEPS_UP_PARAM.Source, source);
        // pk_SPECIALITEPS is always sent as an empty string; only CodeAction and Source come from
        // the caller.
        req.add(Enums.V_SPECIALITEPS_UP_PARAM.pk_SPECIALITEPS, "");
        return req.buildRequete();
    }

    public static String updateZonePS_Cmd(String codeAction) throws ParameterException {
        RequeteParametree req = new RequeteParametree(Enums.V_ZONEPS_UP_PARAM.class, PS_INSERT_UPDATE_ZONEPS);
        req.add(Enums.V_ZONEPS_UP_PARAM.CodeAction, codeAction);
        // Same pattern as updateSpecialitePS_Cmd: the key pk_ZONEPS is always empty, and
        // CodeAction is the only caller value.
        req.add(Enums.V_ZONEPS_UP_PARAM.pk_ZONEPS, "");
        return req.buildRequete();
    }


}
