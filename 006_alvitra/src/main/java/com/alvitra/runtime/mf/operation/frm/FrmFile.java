package com.alvitra.runtime.mf.operation.frm;

import com.alvitra.Trace;
import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.zip.zip4j.core.ZipFile;
import com.alvitra.lib.zip.zip4j.exception.ZipException;
import com.alvitra.lib.zip.zip4j.progress.ProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

/**
 * Filename constants and methods.
 */
public class FrmFile implements AutoCloseable{

    public static final String          FRM_FILE_EXT        = ".frm";
    public static final String          MNODE_SCRIPT        = "mnode.slang";
    public static final String          TNODE_SCRIPT        = "tnode.slang";
    public static final String          MANIFEST            = "manifest.frmm";
    public static final String          BUILD_MANIFEST      = "build.mf";
    public static final char            FRM_FILE_SEPARATOR  = '/';

    // Read/write buffer.
    protected byte[] buffer = new byte[64 * 1024];
    /**
     * True by default, so the MNode object is left out unless a caller turns this off.
     */
    protected boolean excludeMNodeObject = true;

    FrmFile() {
    }

    @Override
    public void close() {
        // The buffer is dropped on close, so this object should not read or write afterwards.
        buffer = null;
    }

    /**
     * Sets whether the MNode object is excluded.
     * @param excludeMNodeObject
     */
    public void setExcludeMNodeObject(boolean excludeMNodeObject) {
        this.excludeMNodeObject = excludeMNodeObject;
    }

    /**
     * Extracts the given resource module.
     * @param frm a {@link File File} pointing to the resource module
     * @param to the target directory
     * @see FrmFileReader#extractTo(File)
     */
    public static void extract(File frm, File to) throws IOException {
        // Defaults to the ZIP format, no password and no progress reporting.
        extract(frm, to, true, null, null);
    }

    /**
     * Extracts the given resource module.
     * @param frm a {@link File File} pointing to the resource module
     * @param to the target directory
     * @param progress A callback that will receive progress information.
     * @see FrmFileReader#extractTo(File)
     */
    public static void extract(File frm, File to, boolean isZipFrmFormat, String password, Consumer<Integer> progress) throws IOException {
        if (isZipFrmFormat) {
            try {
                ZipFile zipFile = new ZipFile(frm);
                if (zipFile.isEncrypted()) {
                    // An encrypted archive without a password fails before any extraction starts.
                    if (password == null) {
                        throw new IOException("ZIP is encrypted. Password must be specified.");
                    }
                    zipFile.setPassword(password);
                }
                if (progress != null) {
                    // Create a new thread and monitor the progress of the task at 500ms intervals
                    final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
                    // The monitor starts after 500 ms; if extraction ends sooner, no progress is
                    // reported at all.
                    FabricThreadManager.getInstance().createThread("SLANG.ZIPProgressMonitor", "Handles unpacking process.", () -> {
                        try {
                            Thread.sleep(500);
                            // State 1 means the task is busy.
                            while (progressMonitor.getState() == net.lingala.zip4j.progress.ProgressMonitor.STATE_BUSY) {
                                final int percent = progressMonitor.getPercentDone();
                                progress.accept(percent);
                                // For example, a reading of 99 sends 99, then 100, and stops
                                // polling.
                                if (percent >= 99) { //ensure 100% is reported to the client
                                    progress.accept(100);
                                    break;
                                }
                                Thread.sleep(500);
                            }
                        } catch (InterruptedException e) {
                            // no-op
                        }
                    }).start();
                }
                zipFile.extractAll(to.toString());
            } catch (ZipException e) {
                Trace.logException(FrmFile.class, e, true);
                // A wrong password is reported separately; every other ZIP error becomes a generic
                // failure naming the file.
                if (e.getMessage().contains("Wrong Password")) {
                    throw new IOException("Wrong password.");
                } else {
                    throw new IOException("Failed to unzip file: " + frm.toString());
                }
            }
        } else {
            try (FrmFileReader fr = new FrmFileReader(new FileInputStream(frm), isZipFrmFormat)) {
                fr.extractTo(to);
            }
        }
    }
    
    public static void extractGzip(File frm, File to) throws Exception {
        // Decompress the GZIP FRM file into a temporary file.
        File gzipTmpFile = new File(frm.getParentFile(), UUID.randomUUID().toString());
        try {
            try (final GZIPInputStream in = new GZIPInputStream(new FileInputStream(frm))){
                try (FileOutputStream ostr = new FileOutputStream(gzipTmpFile)) {
                    // The whole archive is decompressed to disk before reading starts.
                    FileIOUtils.copy(in, ostr);
                }
            }
            
            // Process the temporary FRM file.
            try (FrmFileReader fr = new FrmFileReader(new FileInputStream(gzipTmpFile), false)){
                fr.extractTo(to);
            }

        } finally {
            // The temporary file is removed whether or not extraction succeeds.
            gzipTmpFile.delete();
        }
    }
}
