/*
 * Provides static builders of pipe-separated command strings for creating a laboratory, looking up
 * its PS and registering a PS or PS location. Most pass their parameters straight to
 * Parametre.buildRequete, in argument order. getPSLabo_Cmd goes through RequeteParametree, which
 * checks that each parameter is a constant of V_PSLABO_GET_PARAM.
 */
package melmevan.util.requete.db;

import melmevan.exception.ParameterException;
import melmevan.util.param.Parametre;
import melmevan.util.param.RequeteParametree;

/**
 * Builds the command strings of the laboratory and its PS.
 */
public class DbRequeteLicense {

    public static String creationLabo_Cmd(String idlabo, String libelle, String volumeAutorise, String license,
            String datePriseEffet, String dateFinValidite) {
        // Parameters appear in argument order, e.g.
        // Labo^CreationLabo|IDLabo=…|Libelle=…|VolumeAutorise=… and so on.
        return Parametre.buildRequete("Labo^CreationLabo", new Parametre("IDLabo").setValue(idlabo),
                new Parametre("Libelle").setValue(libelle), new Parametre("VolumeAutorise").setValue(volumeAutorise),
                new Parametre("License").setValue(license), new Parametre("DatePriseEffet").setValue(datePriseEffet),
                new Parametre("DateFinValidite").setValue(dateFinValidite));
    }

    /**
     * ParameterException can arise only for a constant outside the enum, and these three belong to
     * it.
     */
    public static String getPSLabo_Cmd(String idlabo, String numidfactps, String catps) throws ParameterException {
        // The filter is null, so the command text is kept as given. Nom and Prenom are not added,
        // e.g. row:Labo^GetPSLabo|IDLabo=L1|NumIDFactPS=N1|CategoriePS=C1.
        RequeteParametree req = new RequeteParametree(EnumsCommon.V_PSLABO_GET_PARAM.class, "row:Labo^GetPSLabo");
        req.add(EnumsCommon.V_PSLABO_GET_PARAM.IDLabo, idlabo);
        req.add(EnumsCommon.V_PSLABO_GET_PARAM.NumIDFactPS, numidfactps);
        req.add(EnumsCommon.V_PSLABO_GET_PARAM.CategoriePS, catps);
        return req.buildRequete();
    }

    public static String registerPSLabo_Cmd(String pk_labo, String pk_fonctps) {
        return Parametre.buildRequete("Labo^RegisterPSLabo", new Parametre("pk_LABO").setValue(pk_labo),
                new Parametre("pk_FONCTPS").setValue(pk_fonctps));
    }

    public static String registerPSLoc_Cmd(String pk_labo, String pk_fonctps, String loc) {
        return Parametre.buildRequete("Labo^RegisterPSLoc", new Parametre("pk_LABO").setValue(pk_labo),
                new Parametre("pk_FONCTPS").setValue(pk_fonctps), new Parametre("Localisation").setValue(loc));
    }
}
