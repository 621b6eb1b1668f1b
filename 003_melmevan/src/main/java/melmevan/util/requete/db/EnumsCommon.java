/*
 * Holds the parameter sets of laboratory commands, whose constant names become parameter names.
 */
package melmevan.util.requete.db;

import melmevan.util.param.Parametre;

/**
 * The parameters of the laboratory commands.
 */
public interface EnumsCommon {
    enum V_LABO_GET_PARAM {
        IDLabo, NumIDFactPS;

        /**
         * Wraps the constant's name in a Parametre that has no value yet.
         */
        public Parametre getParametre() {
            return new Parametre(name());
        }
    }

    enum V_PSLABO_GET_PARAM { Nom, Prenom, CategoriePS, IDLabo, NumIDFactPS }
}
