package com.alvitra.slex.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file read over a management session from the client's side. No session transfers files on
 * this node, so nothing makes one here.
 */
public abstract class SLFileInputStream extends InputStream {

    /** Whether the transfer reports its progress. */
    public abstract void setVerbose(boolean verbose);

    /** Starts the transfer from the client. */
    public abstract void open() throws IOException;
}
