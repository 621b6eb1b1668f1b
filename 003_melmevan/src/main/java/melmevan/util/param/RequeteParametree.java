package melmevan.util.param;

import java.util.ArrayList;
import java.util.List;

import melmevan.exception.ParameterException;

/**
 * A command and the parameters added to it, each a constant of the command's enum.
 */
public class RequeteParametree {
    private final Class<? extends Enum<?>> paramEnum;
    private final String commande;
    private final RequeteParametreeFilter filtre;
    private final List<Parametre> params = new ArrayList<>();

    public RequeteParametree(Class<? extends Enum<?>> paramEnum, String commande) {
        this(paramEnum, commande, null);
    }

    public RequeteParametree(Class<? extends Enum<?>> paramEnum, String commande, RequeteParametreeFilter filtre) {
        this.paramEnum = paramEnum;
        this.commande = commande;
        this.filtre = filtre;
    }

    public void add(Enum<?> param, String value) throws ParameterException {
        if (param.getDeclaringClass() != paramEnum) {
            throw new ParameterException("Paramètre " + param + " absent de " + paramEnum.getSimpleName(), 0);
        }
        params.add(new Parametre(param.name()).setValue(value));
    }

    /**
     * The command, its filter as "filtre=actif,valeur", then the parameters in the order added.
     */
    public String buildRequete() {
        String cmd = filtre == null ? commande
                : Parametre.buildRequete(commande, new Parametre("filtre").setValue(filtre.actif + "," + filtre.valeur));
        return Parametre.buildRequete(cmd, params.toArray(new Parametre[params.size()]));
    }
}
