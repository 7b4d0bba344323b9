package com.alvitra.runtime.mf.operation.frm;

import com.alvitra.lib.zip.ArchiveEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a Fabric Resource Module from a stream, entry by entry.
 */
public class FrmFileReader extends FrmFile {
    private final ZipInputStream zip;

    /**
     * @param isZipFrmFormat whether the module came as a ZIP file; the stream holds the module's
     *        entries either way
     */
    public FrmFileReader(InputStream input, boolean isZipFrmFormat) {
        this(input);
    }

    public FrmFileReader(InputStream input) {
        zip = new ZipInputStream(input);
    }

    /** The next entry, or null after the last; {@link #read()} reads its data. */
    public ArchiveEntry getNextEntry() throws IOException {
        ZipEntry entry = zip.getNextEntry();
        return entry == null ? null : new ArchiveEntry() {
            public String getName() {
                return entry.getName();
            }

            public boolean isDirectory() {
                return entry.isDirectory();
            }

            /** Known once the entry has been read or passed over. */
            public long getSize() {
                return entry.getSize();
            }
        };
    }

    /** The data of the current entry. */
    public byte[] read() throws IOException {
        return zip.readAllBytes();
    }

    /** The path of an entry in the module, with '/' between its parts. */
    public static String toFrmPath(String entryName) {
        return entryName.replace('\\', FRM_FILE_SEPARATOR);
    }

    /** Writes every entry below the target directory. */
    public void extractTo(File to) throws IOException {
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File target = new File(to, entry.getName());
            if (!target.getCanonicalFile().toPath().startsWith(to.getCanonicalFile().toPath())) {
                throw new IOException("Entry lies outside the target directory: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            try (OutputStream output = new FileOutputStream(target)) {
                for (int read; (read = zip.read(buffer)) > 0; ) {
                    output.write(buffer, 0, read);
                }
            }
        }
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
