package com.alvitra.lib.utils;

/**
 * Facts about the running JVM and its system.
 */
public class JVM {

    public static boolean isWindowsOS() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    /** Whether the JVM is Java 14 or later. */
    public static boolean is14() {
        return Runtime.version().feature() >= 14;
    }
}
