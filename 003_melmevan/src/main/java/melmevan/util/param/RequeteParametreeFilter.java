/*
 * Holds a filter's flag and value, written into a command as actif,valeur.
 */
package melmevan.util.param;

public class RequeteParametreeFilter {
    final boolean actif;
    final String valeur;

    public RequeteParametreeFilter(boolean actif, String valeur) {
        this.actif = actif;
        this.valeur = valeur;
    }
}
