/*
 * Gives the fabric client its own version text. These static methods hide the parent's, so
 * getVersion yields "3.8 b133" and does not use the parent's build-number format.
 */
package com.alvitra.cli;

/**
 * This class contains version parameters for the fabric client.
 *
 */
public class Version extends com.alvitra.Version {
    private static final int BUILD    = 133;
    
    public static String getVendorString() {
        return getVersionString() + " " + COPYRIGHT;
    }

    public static String getVersionString() {
        return "Fabric Client: Release " + getVersion();
    }
    
    public static String getVersion() {
        return MAJOR_VERSION + "." + MINOR_VERSION + " b" + BUILD;
    }
}
