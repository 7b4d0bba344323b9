package com.alvitra.runtime.mf.operation.frm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a Fabric Resource Module: a ZIP archive whose entry names use '/'.
 */
public class FrmFileWriter extends FrmFile {
    private final ZipOutputStream zip;

    public FrmFileWriter(String frmPath) throws IOException {
        zip = new ZipOutputStream(new FileOutputStream(frmPath));
    }

    /** Adds the file under the given entry name. */
    public void addFile(String name, File file) throws IOException {
        zip.putNextEntry(new ZipEntry(toEntryName(name)));
        try (InputStream input = new FileInputStream(file)) {
            for (int read; (read = input.read(buffer)) > 0; ) {
                zip.write(buffer, 0, read);
            }
        }
        zip.closeEntry();
    }

    /** Adds a directory entry; its files are added one by one. */
    public void addDirectory(String name, File dir) throws IOException {
        zip.putNextEntry(new ZipEntry(toEntryName(name) + FRM_FILE_SEPARATOR));
        zip.closeEntry();
    }

    private static String toEntryName(String name) {
        return name.replace(File.separatorChar, FRM_FILE_SEPARATOR);
    }

    @Override
    public void close() {
        try {
            zip.close();
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        } finally {
            super.close();
        }
    }
}
