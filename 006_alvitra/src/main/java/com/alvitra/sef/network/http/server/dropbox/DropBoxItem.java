/*
 * A mutable value object for one listing entry, with a getter and a setter per field. Every setter
 * stores its value and returns this, so an entry can be built in one chained expression. Nothing
 * is checked or derived here: unset fields keep Java defaults, which are null for the strings and
 * type, false for the two flags and 0 for the three numbers.
 */
package com.alvitra.sef.network.http.server.dropbox;

/**
 * One entry of a DropBox listing: a DropBox, a top folder of one, or a file or directory in a
 * folder.
 */
public class DropBoxItem {
    private String name;
    private String nodeName;
    private String path;
    private String owner;
    /**
     * The dropBox and file flags are separate fields set by the caller; this class does not tie
     * them to each other or to type.
     */
    private boolean dropBox;
    private boolean file;
    private FolderType type;
    private long expiration;
    private long maxSize;
    private long size;
    /**
     * Kept as a string, so getLastModified returns whatever text the caller stored, in whatever
     * format it was written.
     */
    private String lastModified;

    public String getName() {
        return name;
    }

    /**
     * Returning this is what allows chaining, for example new
     * DropBoxItem().setName(n).setFile(true).setSize(s) yields one filled entry.
     */
    public DropBoxItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getNodeName() {
        return nodeName;
    }

    public DropBoxItem setNodeName(String nodeName) {
        this.nodeName = nodeName;
        return this;
    }

    public String getPath() {
        return path;
    }

    public DropBoxItem setPath(String path) {
        this.path = path;
        return this;
    }

    public String getOwner() {
        return owner;
    }

    public DropBoxItem setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public boolean isDropBox() {
        return dropBox;
    }

    public DropBoxItem setDropBox(boolean dropBox) {
        this.dropBox = dropBox;
        return this;
    }

    public boolean isFile() {
        return file;
    }

    public DropBoxItem setFile(boolean file) {
        this.file = file;
        return this;
    }

    public FolderType getType() {
        return type;
    }

    public DropBoxItem setType(FolderType type) {
        this.type = type;
        return this;
    }

    public long getExpiration() {
        return expiration;
    }

    public DropBoxItem setExpiration(long expiration) {
        this.expiration = expiration;
        return this;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public DropBoxItem setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public long getSize() {
        return size;
    }

    public DropBoxItem setSize(long size) {
        this.size = size;
        return this;
    }

    public String getLastModified() {
        return lastModified;
    }

    public DropBoxItem setLastModified(String lastModified) {
        this.lastModified = lastModified;
        return this;
    }
}
