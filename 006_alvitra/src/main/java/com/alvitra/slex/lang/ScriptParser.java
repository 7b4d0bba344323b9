package com.alvitra.slex.lang;

/**
 * Helpers for the text of scripts.
 */
public class ScriptParser {

    /** Doubles each single quote, so the text can stand between single quotes. */
    public static String escapeQuotes(String text) {
        return text.replace("'", "''");
    }
}
