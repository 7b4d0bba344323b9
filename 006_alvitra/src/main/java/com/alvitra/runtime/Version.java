package com.alvitra.runtime;

/**
 * This provides a class defining Runtime version information.
 */
public class Version extends com.alvitra.Version {

    private static final int BUILD = 450;

    /**
     * Get the build number.
     * 
     * @return the build number.
     */
    public static int getBuild () {
        return ( BUILD );
    }

    /**
     * Get the vendor version information.
     * 
     * @return the vendor version information.
     */
    public static String getVendorString () {
        return ( getVersionString() + " " + "Copyright (c) 2015-2025 Example Systems" );
    }

    /**
     * Get the product version information.
     * 
     * @return the product version information.
     */
    public static String getVersionString () {
        return ( "Fabric Runtime" + ": " + "Release" + " " + getVersion() );
    }

    /**
     * Get the product version information.
     * 
     * @return the product version information.
     */
    public static String getVersion () {
        return ( "3.8" + " b" + BUILD );
    }
}
