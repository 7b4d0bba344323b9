/*
 * Supplies the build number and the release and vendor strings built from it; for example,
 * getVersion returns "3.8 b266".
 */
package com.alvitra.ds;

public class Version extends com.alvitra.Version
{
    private static final int BUILD = 266;

    public static int getBuild()
    {
        return(BUILD);
    }

    public static String getVendorString()
    {
        return("Dataspace Framework: Release 3.8 b" + BUILD + " Copyright (c) 2015-2025 Example Software Inc");
    }

    public static String getVersion()
    {
        return("3.8 b" + BUILD);
    }
}
