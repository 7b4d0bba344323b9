package com.alvitra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * This class contains version parameters for the framework.
 *
 */
public class Version {
    public static final int MAJOR_VERSION = 3;
    public static final int MINOR_VERSION = 8;
    
    public static final String COPYRIGHT = "Copyright (c) 2015-2025 Northwind Labs";

    // Major and minor build number:
    // - the minor build number is rewritten in this source file by main()
    private static final int    MAJOR_BUILD = 43;
    /**
     * main finds this declaration by its exact text, spacing included, so reformatting this line
     * stops the increment from happening.
     */
    private static final int    MINOR_BUILD = 77;

    // Is this a trial release?
    private static final boolean  TRIAL = false;

    public static int getMajorVersion() {
        return MAJOR_VERSION;
    }
    
    public static int getMinorVersion() {
        return MINOR_VERSION;
    }
    
    public static int getMajorBuild() {
        return MAJOR_BUILD;
    } 

    public static int getMinorBuild() {
        return MINOR_BUILD;
    } 
    
    public static String getVersion() {
        return getVersion(MAJOR_BUILD, MINOR_BUILD);
    }
    
    protected static String getVersion(int majorBuild, int minorBuild) {
        return formatVersionWithBuild(MAJOR_VERSION, MINOR_VERSION, majorBuild, minorBuild); 
    }

    public static String formatVersionWithBuild(int majorVersion, int minorVersion, int majorBuild, int minorBuild) {
        return formatVersion(majorVersion, minorVersion) +
               '.' + formatBuild(majorBuild, minorBuild);
    }

    private static String formatVersion() {
        return MAJOR_VERSION + "." + MINOR_VERSION;
    }

    private static String formatVersion(int majorVersion, int minorVersion) {
        return majorVersion + "." + minorVersion;
    }
    
    public static String formatBuild(int majorBuild, int minorBuild) {
        return formatMajorBuild(majorBuild) +
               formatMinorBuild(minorBuild);
    }

    public static String formatMajorBuild(int majorBuild) {
        // Pads to at least three digits, so 43 becomes "043" and 5 becomes "005"; values above 999
        // keep all of their digits.
        return String.format("%1$03d", majorBuild);
    }

    private static String formatMinorBuild(int minorBuild) {
        return formatMinorBuild(minorBuild, true);
    }

    private static String formatMinorBuild(int minorBuild, boolean withDot) {
        // A minor build of zero or below yields an empty string; otherwise it is padded to two
        // digits, so 7 becomes ".07", or "07" without the dot.
        return (minorBuild > 0) ? (withDot ? "." : "") + String.format("%1$02d", minorBuild) : "";
    }

    public static String getVersionString() {
        return getVersionString("Service Application Engine");
    }
    
    protected static String getVersionString(String prefix) {
        return prefix + ": Release " + getVersion();
    }
    
    protected static String getVersionString(String prefix, int majorBuild, int minorBuild) {
        return prefix + ": Release " + getVersion(majorBuild, minorBuild);
    }
    
    public static String getVendorString() {
        return getVersionString() + " " + COPYRIGHT;
    }
    
    protected static String getVendorString(String prefix, int majorBuild, int minorBuild) {
        return getVersionString(prefix, majorBuild, minorBuild) + " " + COPYRIGHT;
    }
    
    /**
     * Example: build 77 gives 308077.
     */
    public static int getSerialId(int build) {
        return 308000 + build;
    }

    public static boolean isTrial() {
        return TRIAL;
    }
    
    // Update version in source code of Version class by increasing build number by +1 
    public static void main(String[] args) throws Exception {
        // With no arguments, main() rewrites this source file. The paths are relative, so it must
        // run from the module directory, the one that contains "src/main/java".
        if (args.length == 0) {
            File oldFileName  = new File("src/main/java/com/alvitra/Version.java");
            File newFileName  = new File("src/main/java/com/alvitra/Version.java.new");
            
            try (BufferedReader readBuffer = new BufferedReader(new FileReader("src/main/java/com/alvitra/Version.java"))) {
                try (FileWriter writeBuffer  = new FileWriter("src/main/java/com/alvitra/Version.java.new")) {
                    boolean all_changed = false;
                    while (readBuffer.ready()) {
                        String str = readBuffer.readLine();
                        if (!all_changed && str.contains("    private static final int    MINOR_BUILD = ")) {
                            str         = "    private static final int    MINOR_BUILD = " + (MINOR_BUILD + 1) + ";";
                            all_changed = true;
                        }			
                        writeBuffer.write(str);
                        // Every line ends with "\n", whatever the platform's own line separator
                        // is.
                        writeBuffer.write("\n");
                    }
                }
            }

            // The original is deleted before the ".new" file is renamed over it. If the delete
            // fails, both files remain; if the rename fails, only the ".new" file holds the
            // updated source.
            if (!oldFileName.delete()) {
                throw new Exception("Deleting '" + oldFileName.getPath() + "' failed.");
            } else if (!newFileName.renameTo(oldFileName)) {
                throw new Exception("Renaming '" + newFileName.getPath() + "' to '" + oldFileName.getPath() + "' failed.");
            } else if (!oldFileName.exists()) {
                throw new Exception("File '" + oldFileName.getPath()  + "' does not exist.");
            }
        } else {
            // args[0] is written as the application version, together with the compiled version
            // and build constants.
            writeBuildNumberFile(args[0], MAJOR_VERSION, MINOR_VERSION, MAJOR_BUILD, MINOR_BUILD);
        }
    }

    /*
     * Write the build number properties to a "build.number" file.
     */
    public static void writeBuildNumberFile(String appVersion, 
                                            int majorVersion, int minorVersion, 
                                            int majorBuild,   int minorBuild) throws IOException{
        // The relative path writes build.number to the working directory and replaces any existing
        // file there.
        FileWriter writeBuffer  = new FileWriter("build.number");
        writeBuffer.write("majorBuild=" + majorBuild + "\n");
        writeBuffer.write("majorBuildString=" + formatMajorBuild(majorBuild) + "\n");
        writeBuffer.write("minorBuild=" + minorBuild + "\n");
        writeBuffer.write("minorBuildString=" + formatMinorBuild(minorBuild, false) + "\n");
        writeBuffer.write("buildNumber=" + formatBuild(majorBuild, minorBuild) + "\n");
        // A minor build of 1 makes the previous minor build 0, which formatBuild drops, so (43, 1)
        // gives "043".
        writeBuffer.write("buildNumberPrevious=" + formatBuild(majorBuild, minorBuild - 1) + "\n");
        writeBuffer.write("runtimeVersion=" + formatVersionWithBuild(majorVersion, minorVersion, majorBuild, minorBuild) + "\n");
        // Application versioning properties.
        writeBuffer.write("app.version.build=" + appVersion + "\n");
        writeBuffer.write("app.version.build.full=" + appVersion + formatMinorBuild(minorBuild) + "\n");
        // Example: with version 3.8 and minor build 77, this writes "3.8." + appVersion + ".77".
        writeBuffer.write("app.version=" + formatVersion(majorVersion, minorVersion) + "." + appVersion + formatMinorBuild(minorBuild) + "\n");
        writeBuffer.write("releaseTimestamp=" + new Date().getTime() + "\n");
        // This last property has no trailing newline.
        writeBuffer.write("buildType=" + (minorBuild > 0 ? "nightly" : "final"));
        writeBuffer.close();
    }
}
