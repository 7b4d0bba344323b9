package com.alvitra.slex.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file written over a management session to the client's side. The sessions of this node are
 * local, so the client's file is a file of this machine: {@link #open()} writes over it,
 * {@link #create()} makes a new one.
 */
public class SLFileOutputStream extends OutputStream {
    private final File file;
    private OutputStream output;

    public SLFileOutputStream(File file) {
        this.file = file;
    }

    /** Whether the transfer reports its progress; a local write has none to report. */
    public void setVerbose(boolean verbose) {
    }

    /** Opens the file on the client's side for writing. */
    public void open() throws IOException {
        output = new FileOutputStream(file);
    }

    /** Creates the file on the client's side; an existing file is refused. */
    public void create() throws IOException {
        if (file.exists()) {
            throw new IOException("File " + file + " already exists.");
        }
        open();
    }

    private OutputStream output() throws IOException {
        if (output == null) {
            throw new IOException("File " + file + " is not open.");
        }
        return output;
    }

    @Override
    public void write(int b) throws IOException {
        output().write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        output().write(buffer, offset, length);
    }

    @Override
    public void flush() throws IOException {
        if (output != null) {
            output.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (output != null) {
            output.close();
        }
    }
}
