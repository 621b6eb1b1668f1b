/*
 * Result of a validation, either VALID or FAUX; faux() returns FAUX.
 */
package melmevan.listener;

public enum Etat {
	VALID, FAUX;

	public static Etat faux() {
		return FAUX;
	}
}
