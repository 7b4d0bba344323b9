package com.alvitra.sef.dropbox;

import com.alvitra.lib.fs.client.FileSystem;

/**
 * Drop-box file systems that notify their watchers of changes.
 */
public class DropBoxFileSystemWithNotifications {

    /**
     * The file system with its change notifications switched off. The drop-box file systems of
     * this node send none themselves (the service that changes a drop box tells of it), so any
     * file system is handed back as it is.
     */
    public static FileSystem withDisabledNotifications(FileSystem fileSystem) {
        return fileSystem;
    }
}
