/*
 * Casts an int to a byte, keeping its low eight bits.
 */
package melmevan.util;

public class ByteUtils {

    public static byte intToByte(int i) {
        return (byte) i;
    }
}
