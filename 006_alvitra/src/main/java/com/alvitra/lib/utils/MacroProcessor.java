package com.alvitra.lib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands global variable macros, $gvar:(NAME), in a value: from the system property NAME, else
 * the environment variable NAME. A macro with no value is left as written; null stays null.
 */
public class MacroProcessor {
    private static final Pattern MACRO = Pattern.compile("\\$gvar:\\(([^)]+)\\)");

    public String process(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = MACRO.matcher(value);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String name = matcher.group(1);
            String replacement = System.getProperty(name, System.getenv(name));
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    replacement != null ? replacement : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
