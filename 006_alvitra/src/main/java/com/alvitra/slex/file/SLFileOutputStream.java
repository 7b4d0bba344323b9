package com.alvitra.slex.file;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A file written over a management session to the client's side. No session transfers files on
 * this node, so nothing makes one here.
 */
public abstract class SLFileOutputStream extends OutputStream {

    /** Whether the transfer reports its progress. */
    public abstract void setVerbose(boolean verbose);

    /** Opens the file on the client's side for writing. */
    public abstract void open() throws IOException;
}
