package com.alvitra.lib.fs.client;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A file system that the framework reads and writes through, addressed by path strings.
 */
public interface FileSystem extends Closeable {

    boolean exists(String path) throws IOException;

    boolean isDirectory(String path) throws IOException;

    /** Deletes the file, or the directory (with its content when recursive); true when done. */
    boolean delete(String path, boolean recursive) throws IOException;

    /** Name, place, size and kind of the file. */
    FileInfo getInfo(String path) throws IOException;

    /** The entries of a directory. */
    List<FileInfo> list(String path) throws IOException;

    /** Creates the directory with its missing parents. */
    void mkdir(String path) throws IOException;

    InputStream open(String path) throws IOException;

    /** Opens the file for reading through a buffer of the given size in bytes. */
    InputStream open(String path, int bufferSize) throws IOException;

    /** Creates a new file; an existing one is refused. */
    OutputStream create(String path) throws IOException;

    /** Creates the file (an existing one is refused unless overwrite) through a buffer of the given size. */
    OutputStream create(String path, boolean overwrite, FilePermissions permissions, int bufferSize) throws IOException;

    /** Creates the file; an existing one is refused unless overwrite. */
    default OutputStream create(String path, boolean overwrite) throws IOException {
        return overwrite ? openForWrite(path) : create(path);
    }

    /** Copies the file to a new path. */
    void copy(String source, String target) throws IOException;

    /** Moves the file or directory to a new path. */
    void rename(String source, String target) throws IOException;

    /** Opens a file for writing, creating or truncating it. */
    OutputStream openForWrite(String path) throws IOException;

    /** Writes the stream to the file; more than maxSize bytes is refused. */
    void writeFileFromInputStream(String path, InputStream input, long maxSize) throws IOException;

    boolean isFile(String path) throws IOException;

    long getSize(String path) throws IOException;

    /** Makes a new empty file in the directory, its name the prefix, a unique part and the suffix. */
    String createTempFile(String directory, String prefix, String suffix) throws IOException;

    /** Moves the file, replacing the target. */
    void move(String source, String target) throws IOException;

    /** Cuts the file to the length; returns its length after. */
    long truncate(String path, long length) throws IOException;
}
