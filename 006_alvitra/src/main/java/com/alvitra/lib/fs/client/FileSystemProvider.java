package com.alvitra.lib.fs.client;

import com.alvitra.lib.fs.client.local.LocalFileSystem;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.slex.MFSession;

/**
 * Gives the file system a path lies on: a plain path lies on the local one.
 */
public class FileSystemProvider {
    /** @param context the node the file systems are used on, or null outside a node */
    public FileSystemProvider(RuntimeContext context) {
    }

    /** @param session the session the files are used in, or null outside a node */
    public FileSystem createFileSystem(MFSession session, String path) {
        if (path.matches("[a-zA-Z][a-zA-Z0-9+.-]+://.*")) {
            throw new IllegalArgumentException("No file system for " + path);
        }
        return new LocalFileSystem();
    }
}
