package com.alvitra.slex.file;

import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.fs.client.local.LocalFileSystem;
import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.utils.UtilitiesException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file on the client's side of a management session: a file of this machine, since the sessions
 * of this node are local. Other file names are taken as the client gives them.
 */
public class SLFileUtils {
    private final File file;

    public SLFileUtils(File file) {
        this.file = file;
    }

    /** The file's name as the session gave it. */
    public String getFilename() {
        return file.getPath();
    }

    public SLFileInputStream createSLFileInputStream() {
        return new SLFileInputStream(file);
    }

    public SLFileInputStream createSLFileInputStream(String fileName) {
        return new SLFileInputStream(new File(fileName));
    }

    /** Whether this file exists. */
    public boolean exists() {
        return file.exists();
    }

    public boolean exists(String fileName) {
        return new File(fileName).exists();
    }

    public boolean isDirectory(String fileName) {
        return new File(fileName).isDirectory();
    }

    /** @param fileName another file of the session, or null for this one */
    public FileInfo getFileInfo(String fileName) throws IOException {
        return new LocalFileSystem().getInfo(fileName == null ? file.getPath() : fileName);
    }

    /**
     * Writes the stream's bytes (size of them) as this file; an existing file is refused unless
     * overwrite is given.
     */
    public void createFile(InputStream input, long size, boolean overwrite) throws IOException {
        SLFileOutputStream output = new SLFileOutputStream(file);
        if (overwrite) {
            output.open();
        } else {
            output.create();
        }
        try (OutputStream stream = output) {
            long copied = FileIOUtils.copy(input, stream);
            if (copied != size) {
                throw new IOException("File " + file + ": " + copied + " bytes written of " + size + ".");
            }
        } catch (UtilitiesException exception) {
            throw new IOException(exception.getMessage(), exception);
        }
    }

    /** Reads this file of the client into the stream. */
    public void readFile(OutputStream output) throws IOException {
        SLFileInputStream input = createSLFileInputStream();
        input.open();
        try (InputStream stream = input) {
            FileIOUtils.copy(stream, output);
        } catch (UtilitiesException exception) {
            throw new IOException(exception.getMessage(), exception);
        }
    }
}
