package melmevan.regle;

import melmevan.listener.Etat;

/**
 * An RPPS number has 11 digits; the last one is the Luhn key (mod 10) of the first ten.
 */
public class ValidationRPPS {

    public Etat validation(String rpps) {
        if (rpps == null || !rpps.matches("[0-9]{11}")) {
            return Etat.faux();
        }
        int somme = 0;
        for (int i = 0; i < 11; i++) {
            int chiffre = rpps.charAt(10 - i) - '0';
            // From the key leftwards, every second digit is doubled.
            if (i % 2 == 1) {
                chiffre = chiffre * 2 > 9 ? chiffre * 2 - 9 : chiffre * 2;
            }
            somme += chiffre;
        }
        return somme % 10 == 0 ? Etat.VALID : Etat.faux();
    }
}
