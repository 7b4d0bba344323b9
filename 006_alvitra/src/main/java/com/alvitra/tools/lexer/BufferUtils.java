package com.alvitra.tools.lexer;

/**
 * Text buffer helpers.
 */
public class BufferUtils {

    /**
     * Collapses repeated '/' and drops a trailing one: "/a//b/" gives "/a/b".
     */
    public static String unslashString(String value) {
        String result = value.replaceAll("/{2,}", "/");
        if (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
