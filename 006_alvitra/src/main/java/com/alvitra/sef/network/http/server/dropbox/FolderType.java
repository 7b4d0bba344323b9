package com.alvitra.sef.network.http.server.dropbox;

/**
 * Access modes for a folder; UPLOAD_AND_DOWNLOAD is shown and parsed under the name "FULL".
 */
public enum FolderType {
    UPLOAD,
    DOWNLOAD,
    UPLOAD_AND_DOWNLOAD,
    DISABLED;


    public String getNameForDescribe() {
        if (this == UPLOAD_AND_DOWNLOAD) {
            return "FULL";
        }
        return name();
    }

    public static FolderType parse(String value) {
        if ("FULL".equalsIgnoreCase(value)) {
            return UPLOAD_AND_DOWNLOAD;
        }
        // Any other value goes to valueOf, which is case-sensitive: "full" parses, "upload" throws
        // IllegalArgumentException, and null throws NullPointerException.
        return valueOf(value);
    }

}
