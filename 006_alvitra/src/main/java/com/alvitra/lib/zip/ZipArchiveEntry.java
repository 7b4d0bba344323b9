package com.alvitra.lib.zip;

import java.util.zip.ZipEntry;

/**
 * An entry of a {@link ZipFile}.
 */
public class ZipArchiveEntry extends ZipEntry {

    public ZipArchiveEntry(ZipEntry entry) {
        super(entry);
    }
}
