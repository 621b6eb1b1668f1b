/*
 * Supplies a string identifier through getUid.
 */
package melmevan.util.uid;

public interface IUid {

	String getUid();
}
