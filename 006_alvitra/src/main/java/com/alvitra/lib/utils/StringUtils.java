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

    /**
     * A semantic (object) name starts with a letter or '_' and holds only letters, digits and '_'.
     */
    public static boolean validateSemanticName(String value) {
        if (isEmpty(value) || !(Character.isLetter(value.charAt(0)) || value.charAt(0) == '_')) {
            return false;
        }
        for (int i = 1; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * The parts of a value between separators, trimmed, empty parts left out; null gives none.
     */
    public static String[] split(String value, String separator) {
        if (value == null) {
            return new String[0];
        }
        return java.util.Arrays.stream(value.split(java.util.regex.Pattern.quote(separator)))
                .map(String::trim).filter(part -> !part.isEmpty()).toArray(String[]::new);
    }
}
