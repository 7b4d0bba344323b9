package com.alvitra.sef.network.http.server;

public class Version extends com.alvitra.Version {

    private static final int BUILD = 150;

    public static int getBuild() {
        return BUILD;
    }
    
    public static String getVendorString() {

        return getVersionString() + " " +
                "Copyright (c) 2015-2025 Acme Software";
    }
    
    public static String getVersionString() {
        
        return "CometZ Release " + getVersion();
    }
    
    public static String getVersion() {
        // Yields "3.8 b150" with BUILD at 150, and getVersionString prefixes it with "CometZ
        // Release ".
        return "3.8 b" + BUILD;
    }
    
}
