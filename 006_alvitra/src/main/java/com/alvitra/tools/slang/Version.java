/*
 * Holds the SLANG tool's build number and builds version and vendor strings from it;
 * getVendorString builds on getVersionString, which builds on getVersion.
 */
package com.alvitra.tools.slang;

public class Version extends com.alvitra.Version {

    private static final int BUILD = 104;

    public static int getBuild() {
        return BUILD;
    }

    public static String getVendorString() {
        return getVersionString() + " " + "Copyright (c) 2015-2025 Example Corp";
    }

    public static String getVersionString() {
        return "SLANG Tool: Release " + getVersion();
    }

    public static String getVersion() {
        // With BUILD at 104, this returns "3.8 b104".
        return "3.8 b" + BUILD;
    }
}
