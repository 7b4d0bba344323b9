package com.alvitra.ds;

import java.util.regex.Pattern;

/**
 * Names of dataspace objects as they stand in SQL statements.
 */
public class NameManager {
    private static final Pattern REGULAR_IDENTIFIER = Pattern.compile("[A-Z][A-Z0-9_]*");

    /**
     * A regular identifier (upper case, as unquoted names are folded) stays as it is; any other
     * name is put in double quotes, with its own double quotes doubled.
     */
    public static String quoteNameIfNeeded(String name) {
        if (REGULAR_IDENTIFIER.matcher(name).matches()) {
            return name;
        }
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}
