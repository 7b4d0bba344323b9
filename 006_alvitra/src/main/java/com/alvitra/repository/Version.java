package com.alvitra.repository;

/**
 * This class provides version information for the Entity Repository on this
 * platform.
 */
public class Version extends com.alvitra.Version {

    private static final int BUILD = 194;

    /**
     * Get the build number.
     * 
     * @return the build number.
     */
    public static int getBuild() {
        return BUILD;
    }

    /**
     * Get the vendor version information.
     * 
     * @return the vendor version information.
     */
    public static String getVendorString() {
        return ( getVersionString() + " " + "Copyright (c) 2015-2025 Example Systems" );
    }

    /**
     * Get the product version information.
     * 
     * @return the product version information.
     */
    public static String getVersionString() {
        return ( "Entity Repository" + ": " + "Release" + " " + getVersion() );
    }

    /**
     * Get the product version information.
     * 
     * @return the product version information.
     */
    public static String getVersion() {
        return ( "3.8" + " b" + BUILD );
    }
}
