package com.alvitra.sef.dropbox;

import com.alvitra.lib.fs.client.FileSystem;

/**
 * Drop-box file systems that notify their watchers of changes.
 */
public class DropBoxFileSystemWithNotifications {

    /**
     * The file system with its change notifications switched off. Only a drop box's file system
     * sends them, and this node has no drop box, so any file system is handed back as it is.
     */
    public static FileSystem withDisabledNotifications(FileSystem fileSystem) {
        return fileSystem;
    }
}
