package com.alvitra.sef.dropbox;

import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.sef.dropbox.sdo.DropBox;

/**
 * Opens the files of one drop box for a user.
 */
public class DropBoxAccessor implements AutoCloseable {

    /** How paths name places in the drop box: by its folders. */
    public enum DropBoxPathNotation {
        FOLDERS
    }

    private final DropBox dropBox;

    public DropBoxAccessor(DropBox dropBox) {
        this.dropBox = dropBox;
    }

    public FileSystem createFileSystem(String userName, DropBoxPathNotation notation) {
        return new DropBoxFileSystem(dropBox.getRoot());
    }

    /** Nothing is held open by an accessor of a drop box on this machine. */
    @Override
    public void close() {
    }
}
