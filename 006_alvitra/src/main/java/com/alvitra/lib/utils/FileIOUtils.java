package com.alvitra.lib.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and directory helpers of the framework.
 */
public class FileIOUtils {

    /**
     * Deletes a file, or a directory with all it holds. Returns true when nothing is left.
     */
    public static boolean deleteFileDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileDir(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Copies the stream to its end; returns the number of bytes copied.
     */
    public static long copy(InputStream input, OutputStream output) throws UtilitiesException {
        return copy(input, output, new byte[64 * 1024]);
    }

    /**
     * Copies the stream to its end through the given buffer; returns the number of bytes copied.
     */
    public static long copy(InputStream input, OutputStream output, byte[] buffer) throws UtilitiesException {
        long total = 0;
        try {
            for (int read; (read = input.read(buffer)) > 0; ) {
                output.write(buffer, 0, read);
                total += read;
            }
        } catch (IOException exception) {
            throw new UtilitiesException("Copy failed after " + total + " bytes: " + exception.getMessage(), exception);
        }
        return total;
    }
}
