/*
 * Declares two string accessors, label and officiel, for enum constants.
 */
package melmevan.util.param;

public interface IEnumValue {

    String label();

    String officiel();
}
