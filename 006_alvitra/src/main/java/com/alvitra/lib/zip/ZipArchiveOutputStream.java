package com.alvitra.lib.zip;

import java.io.OutputStream;

/**
 * Writes a zip archive to a stream: commons-compress's ZipArchiveOutputStream.
 */
public class ZipArchiveOutputStream extends org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream {

    public ZipArchiveOutputStream(OutputStream output) {
        super(output);
    }
}
