package oracle.essbase.platform.util;

import java.util.Arrays;

/**
 * String helpers for log parameters and stored values.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static String convertToString(Object value) {
        return String.valueOf(value);
    }

    /**
     * Joins all the values into one readable string; arrays among them are spelled out.
     */
    public static String convertToStringArray(Object... values) {
        return Arrays.deepToString(values);
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmptyString(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Appends the suffix unless the value is empty or already ends with it.
     */
    public static String addSuffix(String value, char suffix) {
        if (isEmptyString(value) || value.charAt(value.length() - 1) == suffix) {
            return value;
        }
        return value + suffix;
    }

    /**
     * Strips one trailing suffix; other values pass unchanged.
     */
    public static String removeSuffix(String value, char suffix) {
        if (isEmptyString(value) || value.charAt(value.length() - 1) != suffix) {
            return value;
        }
        return value.substring(0, value.length() - 1);
    }
}
