/*
 * Forwards every FileSystem call, close included, unchanged to the file system given at
 * construction, returning its results and passing on its exceptions. A subclass overrides only the
 * calls it wants to change and inherits forwarding for the rest. The interface's default
 * create(path, overwrite) is the one call not forwarded directly: it runs on the wrapper and
 * reaches the wrapped file system through openForWrite or create(path).
 */
package com.alvitra.lib.fs.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A file system that hands every call to another; a subclass changes the calls it overrides.
 */
public class FileSystemWrapper implements FileSystem {
    /**
     * Protected so that a subclass's overrides can call the wrapped file system themselves.
     */
    protected final FileSystem fileSystem;

    /**
     * The argument is not checked; a null one makes each call fail with a NullPointerException.
     */
    public FileSystemWrapper(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    @Override
    public boolean exists(String path) throws IOException {
        return fileSystem.exists(path);
    }

    @Override
    public boolean isDirectory(String path) throws IOException {
        return fileSystem.isDirectory(path);
    }

    @Override
    public boolean delete(String path, boolean recursive) throws IOException {
        return fileSystem.delete(path, recursive);
    }

    @Override
    public FileInfo getInfo(String path) throws IOException {
        return fileSystem.getInfo(path);
    }

    @Override
    public List<FileInfo> list(String path) throws IOException {
        return fileSystem.list(path);
    }

    @Override
    public void mkdir(String path) throws IOException {
        fileSystem.mkdir(path);
    }

    @Override
    public InputStream open(String path) throws IOException {
        return fileSystem.open(path);
    }

    @Override
    public InputStream open(String path, int bufferSize) throws IOException {
        return fileSystem.open(path, bufferSize);
    }

    @Override
    public OutputStream create(String path) throws IOException {
        return fileSystem.create(path);
    }

    @Override
    public OutputStream create(String path, boolean overwrite, FilePermissions permissions, int bufferSize) throws IOException {
        return fileSystem.create(path, overwrite, permissions, bufferSize);
    }

    @Override
    public void copy(String source, String target) throws IOException {
        fileSystem.copy(source, target);
    }

    @Override
    public void rename(String source, String target) throws IOException {
        fileSystem.rename(source, target);
    }

    /**
     * The default create(path, overwrite) calls this method when overwrite is true and
     * create(path) otherwise, so overriding either of them also changes that call.
     */
    @Override
    public OutputStream openForWrite(String path) throws IOException {
        return fileSystem.openForWrite(path);
    }

    /**
     * The maxSize limit is left to the wrapped file system.
     */
    @Override
    public void writeFileFromInputStream(String path, InputStream input, long maxSize) throws IOException {
        fileSystem.writeFileFromInputStream(path, input, maxSize);
    }

    @Override
    public boolean isFile(String path) throws IOException {
        return fileSystem.isFile(path);
    }

    @Override
    public long getSize(String path) throws IOException {
        return fileSystem.getSize(path);
    }

    @Override
    public String createTempFile(String directory, String prefix, String suffix) throws IOException {
        return fileSystem.createTempFile(directory, prefix, suffix);
    }

    @Override
    public void move(String source, String target) throws IOException {
        fileSystem.move(source, target);
    }

    @Override
    public long truncate(String path, long length) throws IOException {
        return fileSystem.truncate(path, length);
    }

    /**
     * Closing the wrapper also closes the wrapped file system.
     */
    @Override
    public void close() throws IOException {
        fileSystem.close();
    }
}
