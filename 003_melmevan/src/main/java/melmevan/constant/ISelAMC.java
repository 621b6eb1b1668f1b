/*
 * Holds the line prefix RECHAMC_INFORESULTAT, with its field separator, as a ByteArray.
 */
package melmevan.constant;

import melmevan.util.ByteArray;

public interface ISelAMC {
	public final static ByteArray RECHAMC_INFORESULTAT = new ByteArray("RECHAMC_INFORESULTAT|");
}
