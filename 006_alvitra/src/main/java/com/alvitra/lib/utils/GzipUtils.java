package com.alvitra.lib.utils;

import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.fs.client.local.LocalFileSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utilities to zip input to the file and unzip file contents.
 */
public class GzipUtils {
    /**
     * Separator to be used between zipped content items
     */
    public static final char ZIP_FILE_SEPARATOR = '/';

    /**
     * ZIP, source content and persist result into given targetFile. Original contents could be extract by extract method use
     * @param sourceFile source content to be compressed
     * @param targetFile File which should contain a result of the compress operation.
     */
    public static void compress(File sourceFile, File targetFile) throws IOException {
        compress(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath(), new LocalFileSystem(), new LocalFileSystem());
    }

    /**
     * Zip the given input and persist it into the given file.
     * @param sourceFile source content file to be compressed.
     * @param targetFile file where new archive should be deliver
     */
    public static void compress(String sourceFile, String targetFile, FileSystem sourceFileSystem, FileSystem targetFileSystem) throws IOException {
        int bytes_read;
        byte[] buffer = new byte[64 * 1024]; // 64Kb

        try (
                GZIPOutputStream zip = new GZIPOutputStream(
                        new BufferedOutputStream(targetFileSystem.openForWrite(targetFile)))
             )
        {
            try (InputStream inputStream = sourceFileSystem.open(sourceFile)) {
                while ((bytes_read = inputStream.read(buffer)) > 0) {
                    zip.write(buffer, 0, bytes_read);
                }
            }
        }
    }

    public static void extract(File sourcePath, File targetFile) throws IOException {
        extract(sourcePath.getAbsolutePath(), targetFile.getAbsolutePath(), new LocalFileSystem(), new LocalFileSystem());
    }

    public static void extract(String sourcePath, String targetFile, FileSystem sourceFileSystem, FileSystem targetFileSystem) throws IOException {
        int bytes_read;
        byte[] buffer = new byte[64 * 1024]; // 64Kb

        try (
                GZIPInputStream zip = new GZIPInputStream(
                        new BufferedInputStream(sourceFileSystem.open(sourcePath)))
        )
        {
            try (OutputStream outputStream = targetFileSystem.openForWrite(targetFile)) {
                while ((bytes_read = zip.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytes_read);
                }
            }
        }
    }
}
