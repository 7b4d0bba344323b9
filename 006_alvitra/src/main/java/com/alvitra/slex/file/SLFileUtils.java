package com.alvitra.slex.file;

import com.alvitra.lib.fs.client.FileInfo;

import java.io.IOException;

/**
 * A file on the client's side of a management session. No session transfers files on this node,
 * so nothing makes one here.
 */
public abstract class SLFileUtils {

    /** The file's name as the session gave it. */
    public abstract String getFilename();

    public abstract SLFileInputStream createSLFileInputStream() throws IOException;

    public abstract SLFileInputStream createSLFileInputStream(String fileName) throws IOException;

    public abstract boolean exists(String fileName) throws IOException;

    public abstract boolean isDirectory(String fileName) throws IOException;

    /** @param fileName another file of the session, or null for this one */
    public abstract FileInfo getFileInfo(String fileName) throws IOException;
}
