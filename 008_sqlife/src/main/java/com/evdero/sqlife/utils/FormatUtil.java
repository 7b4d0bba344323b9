package com.evdero.sqlife.utils;

import java.text.Format;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Formatters for date, timestamp and number cells are built from the prefs once and cached here,
 * per pattern key.
 */
public final class FormatUtil {
    private static final Map<String, Format> FORMATTERS = new ConcurrentHashMap<>();

    private FormatUtil() {
    }

    /** Drops every cached formatter, so the next use builds it from the current prefs. */
    public static void resetFormatters() {
        FORMATTERS.clear();
    }
}
