/*
 * Checks the RPPS key of a card value by passing the value's current text to a ValidationRPPS
 * instance; setValue must be called before validation.
 */
package melmevan.regle;

import melmevan.document.IDocument;
import melmevan.listener.Etat;
import melmevan.listener.IValidationListener;
import melmevan.listener.element.IValue;

/**
 * Contrôle de la valeur de la clé pour les cartes RPPS
 */
public class ValidationRPPS_Carte implements IValidationListener {

    ValidationRPPS validationRPPS = new ValidationRPPS();
    private IValue value;

    public ValidationRPPS_Carte() {
    }

    @Override
    public String getDescription() {
        return "Validation du Calcul de la cle RPPS";
    }

    /**
     * The document is ignored, since the check needs only the value.
     */
    @Override
    public void setDocument(IDocument doc) {
    }

    public void setValue(IValue newValue) {
        this.value = newValue;
    }

    /**
     * Reads the value at call time, so later changes are seen; throws NullPointerException if
     * setValue was never called.
     */
    public Etat validation() {
        String rpps = value.getCurrentValue();
        return validationRPPS.validation(rpps);
    }
}
