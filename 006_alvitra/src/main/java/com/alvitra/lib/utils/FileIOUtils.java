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
        File[] children = java.nio.file.Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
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

    /** The bytes of the file of that name in the directory. */
    public static byte[] getFile(String directory, String name) throws UtilitiesException {
        try {
            return java.nio.file.Files.readAllBytes(new File(directory, name).toPath());
        } catch (IOException exception) {
            throw new UtilitiesException("Cannot read " + name + " in " + directory + ": " + exception.getMessage(), exception);
        }
    }

    /** Makes a new directory of a unique name in the parent directory. */
    public static File createTempDir(File parent) throws IOException {
        return java.nio.file.Files.createTempDirectory(parent.toPath(), "tmp").toFile();
    }

    /** Makes the directory with its missing parents. */
    public static File newFileDir(String path) throws UtilitiesException {
        File directory = new File(path);
        try {
            org.apache.commons.io.FileUtils.forceMkdir(directory);
        } catch (IOException exception) {
            throw new UtilitiesException("Cannot create directory " + path + ": " + exception.getMessage(), exception);
        }
        return directory;
    }

    /** Copies the directory with all it holds into the target directory. */
    public static void copyFileDir(File source, File target) throws UtilitiesException {
        try {
            org.apache.commons.io.FileUtils.copyDirectory(source, target);
        } catch (IOException exception) {
            throw new UtilitiesException("Cannot copy " + source + " to " + target + ": " + exception.getMessage(), exception);
        }
    }

    /** The stream's bytes up to its end; more than maxSize bytes (when not negative) is refused. */
    public static byte[] getStreamContent(InputStream input, long maxSize) throws UtilitiesException {
        java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
        long size = copy(maxSize >= 0 && maxSize < Long.MAX_VALUE ? new org.apache.commons.io.input.BoundedInputStream(input, maxSize + 1) : input, output);
        if (maxSize >= 0 && size > maxSize) {
            throw new UtilitiesException("Stream content is larger than " + maxSize + " bytes.", null);
        }
        return output.toByteArray();
    }
}
