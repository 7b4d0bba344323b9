package com.alvitra.lib.zip;

/**
 * One entry of an archive.
 */
public interface ArchiveEntry {

    String getName();

    boolean isDirectory();

    /** The size of the entry's data, -1 while it is not known. */
    long getSize();
}
