/*
 * Connects a session to one named drop box of the manager. The constructor refuses unknown names
 * and then keeps one accessor for the connection's whole life. The current path stays at the drop
 * box's top ("."), and paths are given by folders.
 */
package com.alvitra.sef.dropbox;

/**
 * A local session's connection to one drop box of this node, at its top folder.
 */
public class DropBoxConnection implements DropBoxConnectionService {
    private final String dropBoxName;
    private final DropBoxAccessor accessor;

    public DropBoxConnection(DropBoxManager manager, String dropBoxName) {
        this.dropBoxName = dropBoxName;
        // This check has to come first because createDropBoxAccessor looks the name up again and
        // would otherwise wrap a null drop box.
        if (manager.lookupDropBox(dropBoxName) == null) {
            throw new IllegalArgumentException("DropBox with name '" + dropBoxName + "' doesn't exist.");
        }
        this.accessor = manager.createDropBoxAccessor(dropBoxName);
    }

    @Override
    public String getDropBoxName() {
        return dropBoxName;
    }

    @Override
    public String getCurrentPath() {
        return ".";
    }

    @Override
    public DropBoxAccessor getDropBoxAccessor() {
        return accessor;
    }

    @Override
    public DropBoxAccessor.DropBoxPathNotation getDropBoxPathNotation() {
        return DropBoxAccessor.DropBoxPathNotation.FOLDERS;
    }
}
