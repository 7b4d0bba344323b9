/*
 * Wraps the MD5 hex helper so callers get unchecked exceptions, and deletes single files or whole
 * directory trees.
 */
package de.cyvelix.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

import de.cyvelix.util.crypto.Md5Hasher;

public final class CommonUtil {

    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss,SS");

    /**
     * Both checked failures from the hasher are printed and rethrown as RuntimeException carrying
     * only the message, so callers need no throws clause.
     */
    public static String md5Hex(byte[] data) {
        try {
            return Md5Hasher.md5Hex(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    public static boolean deleteRecursively(File f) {
        // A symbolic link to a directory is deleted as a link rather than followed, so the tree it
        // points to is not emptied.
        if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
            final File[] files = f.listFiles();
            // listFiles returns null on an I/O error, and then nothing below f is touched.
            if (files == null) {
                return false;
            }
            // Child results are ignored; the return value only reports whether f itself was
            // deleted, which fails if any child remained.
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        return f.delete();
    }
}
