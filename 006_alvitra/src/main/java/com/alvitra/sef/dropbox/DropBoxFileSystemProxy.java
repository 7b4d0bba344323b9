package com.alvitra.sef.dropbox;

import com.alvitra.lib.fs.client.FileSystem;

/**
 * The file system of a drop box held by another node, reached through its accessor. This node
 * serves only the drop boxes of its own file system, so no such proxy is made here.
 */
public abstract class DropBoxFileSystemProxy implements FileSystem {

    /** Closes the accessor that made this file system when the file system is closed. */
    public abstract void setCloseAccessorOnClose();
}
