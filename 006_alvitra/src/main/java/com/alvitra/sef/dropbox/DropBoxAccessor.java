package com.alvitra.sef.dropbox;

import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.sef.dropbox.sdo.DropBox;
import com.alvitra.sef.dropbox.sdo.DropBoxSharedResources;

import java.io.IOException;
import java.util.UUID;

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

    public DropBox getDropBox() {
        return dropBox;
    }

    public FileSystem createFileSystem(String userName, DropBoxPathNotation notation) {
        return new DropBoxFileSystem(dropBox.getRoot());
    }

    /** The drop box's files with paths relative to the given path in it (a connection's current path). */
    public FileSystem createFileSystemOnPath(String path, String userName, DropBoxPathNotation notation) {
        return new DropBoxFileSystem(dropBox.getRoot().resolve(DropBoxUtils.normalizePath(path)).normalize());
    }

    /** Shares the file at the path of the drop box until expiresAt (0: never), under the id given or a new one. */
    public DropBoxSharedResources.DropBoxSharedResource createSharedResource(String path, String resourceId, long expiresAt, String owner,
            DropBoxSharedResources.DropBoxSharedResource.ShareMethod shareMethod) throws IOException {
        return dropBox.getSharedResources().add(path, resourceId == null ? UUID.randomUUID().toString() : resourceId, expiresAt, owner, shareMethod);
    }

    /** Nothing is held open by an accessor of a drop box on this machine. */
    @Override
    public void close() {
    }
}
