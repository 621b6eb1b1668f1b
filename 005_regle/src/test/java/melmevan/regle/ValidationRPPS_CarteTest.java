/*
 * Checks the RPPS key rule, both through ValidationRPPS_Carte fed by a value supplier and by
 * calling ValidationRPPS directly on edge inputs.
 */
package melmevan.regle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import melmevan.listener.Etat;

class ValidationRPPS_CarteTest {

    static Etat valider(String rpps) {
        ValidationRPPS_Carte regle = new ValidationRPPS_Carte();
        // The rule reads its value through the supplier when validation runs.
        regle.setValue(() -> rpps);
        return regle.validation();
    }

    @Test
    void keyOfTheCardValue() {
        // Traced: the key 9 and the leading 1 are undoubled, so the sum is 10, a multiple of 10.
        assertEquals(Etat.VALID, valider("10000000009"));
        assertEquals(Etat.VALID, valider("10101234564"));
        assertEquals(Etat.faux(), valider("10101234565"));
        assertEquals(Etat.faux(), valider(""));
    }

    @Test
    void ruleEdges() {
        ValidationRPPS regle = new ValidationRPPS();
        // 8*2=16 counts as 7
        assertEquals(Etat.VALID, regle.validation("81012345674"));
        assertEquals(Etat.faux(), regle.validation("1000000009"));
        assertEquals(Etat.faux(), regle.validation("100000000090"));
        assertEquals(Etat.faux(), regle.validation("1000000000A"));
        assertEquals(Etat.faux(), regle.validation(null));
    }
}
