package com.alvitra.lib.fs.client;

/**
 * Name, place, size, time and kind of one file of a {@link FileSystem}.
 */
public class FileInfo {
    private String name;
    private final String path;
    private long size;
    private long modificationTime;
    private boolean directory;

    /**
     * @param name the file name
     * @param path the directory holding it, or null when the name stands alone
     */
    public FileInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbsolutePath() {
        return path == null ? name : path + "/" + name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }
}
