/*
 * Wraps a string so that equality ignores case; the hash uses the Locale.ROOT lower-case form, so
 * the default locale cannot change it.
 */
package com.alvitra.lib.utils;

import java.io.Serializable;
import java.util.Locale;

/**
 * A string that equals another regardless of case.
 */
public class CIString implements Serializable {
    private final String value;

    public CIString(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CIString && value.equalsIgnoreCase(((CIString) other).value);
    }

    @Override
    public int hashCode() {
        return value.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
