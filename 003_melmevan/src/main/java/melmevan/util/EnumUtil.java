package melmevan.util;

public class EnumUtil {

    /**
     * The constant whose toString() is value, or null.
     */
    public static Object getEnumValue(Class<?> enumClass, String value) {
        for (Object constante : enumClass.getEnumConstants()) {
            if (constante.toString().equals(value)) {
                return constante;
            }
        }
        return null;
    }
}
