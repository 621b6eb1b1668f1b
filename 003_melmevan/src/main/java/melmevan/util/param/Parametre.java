package melmevan.util.param;

import melmevan.util.StringUtils;

/**
 * A named value of a command.
 */
public class Parametre {
    private final String nom;
    private String valeur;

    public Parametre(String nom) {
        this.nom = nom;
    }

    public Parametre setValue(String valeur) {
        this.valeur = valeur;
        return this;
    }

    /**
     * The command, then "|nom=valeur" for each parameter in order, e.g. "row:PS^GetExec|NumIDFactPS=123".
     */
    public static String buildRequete(String commande, Parametre... params) {
        StringBuilder sb = new StringBuilder(commande);
        for (Parametre p : params) {
            sb.append('|').append(p.nom).append('=').append(StringUtils.notNull(p.valeur));
        }
        return sb.toString();
    }
}
