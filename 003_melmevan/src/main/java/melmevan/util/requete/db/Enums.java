/*
 * Groups the parameter sets of PS-related commands. RequeteParametree writes each constant's name
 * as the parameter name, so renaming a constant changes the command text.
 */
package melmevan.util.requete.db;

/**
 * The parameters of each PS command.
 */
public interface Enums {
    enum V_PS_GET_PARAM { NumIDFactPS }

    enum V_CPS_GET_PARAM { NumIDFactPS }

    enum V_PS_UP_PARAM { pk_FONCTPS }

    enum V_ZONE_TARIF_GET_PARAM { CodeConventionel, CodeSpecialite }

    enum V_LOCPS_GET_PARAM { LocalisationPS, Libelle, IDLabo, PS }

    enum V_SPECIALITEPS_GET_PARAM { CodeSpecialite, DetailNorme }

    enum V_SPECIALITEPS_UP_PARAM { CodeAction, Source, pk_SPECIALITEPS }

    enum V_ZONEPS_UP_PARAM { CodeAction, pk_ZONEPS }
}
