package com.alvitra.lib.utils;

/**
 * String helpers of the framework.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Upper-cases the first letter: "package" gives "Package".
     */
    public static String toCapitalized(String value) {
        if (isEmpty(value)) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * A name element is valid when it is not empty and holds only letters, digits, '_', '-', '.'
     * and '$'.
     */
    public static boolean validateString(String value) {
        if (isEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && "_-.$".indexOf(c) == -1) {
                return false;
            }
        }
        return true;
    }
}
