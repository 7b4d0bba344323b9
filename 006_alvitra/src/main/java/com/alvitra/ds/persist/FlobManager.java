package com.alvitra.ds.persist;

import com.alvitra.sef.dropbox.DropBoxUtils;

import java.nio.file.Paths;

/**
 * Paths of the files that hold file LOBs.
 */
public class FlobManager {

    /** A path normalized with '/' separators; a drop box URL keeps its scheme and drop box. */
    public static String normalizePath(String path) {
        if (DropBoxUtils.isDropBoxURL(path)) {
            return "dropbox://" + DropBoxUtils.normalizePath(DropBoxUtils.removeDropBoxPrefix(path));
        }
        return Paths.get(path).normalize().toString().replace('\\', '/');
    }
}
