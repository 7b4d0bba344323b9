package com.alvitra.slex.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file read over a management session from the client's side. The sessions of this node are
 * local, so the client's file is a file of this machine; it is read once {@link #open()}ed.
 */
public class SLFileInputStream extends InputStream {
    private final File file;
    private InputStream input;

    public SLFileInputStream(File file) {
        this.file = file;
    }

    /** Whether the transfer reports its progress; a local read has none to report. */
    public void setVerbose(boolean verbose) {
    }

    /** Starts the transfer from the client. */
    public void open() throws IOException {
        input = new FileInputStream(file);
    }

    private InputStream input() throws IOException {
        if (input == null) {
            throw new IOException("File " + file + " is not open.");
        }
        return input;
    }

    @Override
    public int read() throws IOException {
        return input().read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return input().read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (input != null) {
            input.close();
        }
    }
}
