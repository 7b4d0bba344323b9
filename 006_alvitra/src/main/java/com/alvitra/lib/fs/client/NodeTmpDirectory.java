package com.alvitra.lib.fs.client;

import java.io.File;
import java.io.IOException;

/**
 * The node's temporary files: in the JVM's temporary directory; the node's root is its working
 * directory.
 */
public class NodeTmpDirectory {

    /** A new empty file in the subdirectory of the node's temporary directory. */
    public static File createNodeTmpFile(String subdirectory, String prefix, String suffix) throws IOException {
        File directory = new File(System.getProperty("java.io.tmpdir"), subdirectory);
        directory.mkdirs();
        return File.createTempFile(prefix, suffix, directory);
    }

    /** The file's path relative to the node's root when it lies below it, else its absolute path. */
    public static String getRelativeFilePathOfNodeRoot(File file) {
        File root = new File(System.getProperty("user.dir")).getAbsoluteFile();
        return file.getAbsoluteFile().toPath().startsWith(root.toPath())
                ? root.toPath().relativize(file.getAbsoluteFile().toPath()).toString()
                : file.getAbsolutePath();
    }
}
