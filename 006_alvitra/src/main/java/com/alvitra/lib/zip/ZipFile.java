/*
 * Opens the archive with the JDK reader when constructed and keeps it open until close. getEntries
 * wraps each JDK entry as a ZipArchiveEntry, and getInputStream reads that entry's data back from
 * the same open archive.
 */
package com.alvitra.lib.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.stream.Collectors;

/**
 * A zip archive read entry by entry, on the JDK's zip reader.
 */
public class ZipFile implements AutoCloseable {
    private final java.util.zip.ZipFile zip;

    public ZipFile(File file) throws IOException {
        zip = new java.util.zip.ZipFile(file);
    }

    public Enumeration<ZipArchiveEntry> getEntries() {
        // All entries are collected into a list first, so the enumeration is a snapshot and each
        // call walks the whole archive.
        return Collections.enumeration(zip.stream().map(ZipArchiveEntry::new).collect(Collectors.toList()));
    }

    public InputStream getInputStream(ZipArchiveEntry entry) throws IOException {
        return zip.getInputStream(entry);
    }

    @Override
    public void close() throws IOException {
        zip.close();
    }
}
