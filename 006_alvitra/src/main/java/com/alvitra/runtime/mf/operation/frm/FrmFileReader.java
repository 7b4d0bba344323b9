package com.alvitra.runtime.mf.operation.frm;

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
        zip = new ZipInputStream(input);
    }

    /** Writes every entry below the target directory. */
    public void extractTo(File to) throws IOException {
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File target = new File(to, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            try (OutputStream output = new FileOutputStream(target)) {
                for (int read; (read = zip.read(BUFFER)) > 0; ) {
                    output.write(BUFFER, 0, read);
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
