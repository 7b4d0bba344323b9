/*
 * Implements FileSystem on the local disk with java.io.File and java.nio.file. Each call turns its
 * path string into a File or Path and acts at once, with no state kept between calls, so close has
 * nothing to release. Relative paths resolve against the JVM's working directory. The checks
 * report failure as false, the other calls as an IOException.
 */
package com.alvitra.lib.fs.client.local;

import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.fs.client.FilePermissions;
import com.alvitra.lib.fs.client.FileSystem;

import com.alvitra.lib.utils.FileIOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The file system of this machine.
 */
public class LocalFileSystem implements FileSystem {

    @Override
    public boolean exists(String path) {
        return new File(path).exists();
    }

    @Override
    public boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    @Override
    public boolean delete(String path, boolean recursive) throws IOException {
        // A recursive delete throws when FileIOUtils.deleteFileDir reports failure and otherwise
        // returns true; a non-recursive one returns false for a missing path, and
        // Files.deleteIfExists throws for a non-empty directory.
        if (recursive) {
            if (!FileIOUtils.deleteFileDir(new File(path))) {
                throw new IOException("File " + path + " cannot be deleted");
            }
            return true;
        }
        return Files.deleteIfExists(Paths.get(path));
    }

    @Override
    public FileInfo getInfo(String path) throws FileNotFoundException {
        // The absolute form gives info a parent directory even for a bare name such as "a.txt",
        // whose own parent would be null, so getAbsolutePath then returns a full path and not just
        // the name.
        File file = new File(path).getAbsoluteFile();
        if (!file.exists()) {
            throw new FileNotFoundException("File " + path + " not found");
        }
        return info(file);
    }

    @Override
    public List<FileInfo> list(String path) throws IOException {
        // listFiles gives null when the path is no directory or cannot be read, which becomes an
        // IOException; an empty directory gives an empty list.
        File[] files = new File(path).listFiles();
        if (files == null) {
            throw new IOException("Directory " + path + " cannot be listed");
        }
        List<FileInfo> result = new ArrayList<>();
        for (File file : files) {
            result.add(info(file.getAbsoluteFile()));
        }
        return result;
    }

    private static FileInfo info(File file) {
        FileInfo info = new FileInfo(file.getName(), file.getParent());
        info.setSize(file.length());
        info.setModificationTime(file.lastModified());
        info.setDirectory(file.isDirectory());
        return info;
    }

    @Override
    public void mkdir(String path) throws IOException {
        File dir = new File(path);
        // mkdirs also returns false when the directory already exists, so only a path that is
        // still not a directory afterwards counts as a failure.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Directory " + path + " cannot be created");
        }
    }

    @Override
    public InputStream open(String path) throws IOException {
        return new FileInputStream(path);
    }

    @Override
    public InputStream open(String path, int bufferSize) throws IOException {
        return new BufferedInputStream(open(path), bufferSize);
    }

    @Override
    public OutputStream create(String path, boolean overwrite, FilePermissions permissions, int bufferSize) throws IOException {
        // overwrite picks openForWrite, which truncates an existing file, else create, which
        // refuses it; the permissions argument is not used here.
        return new BufferedOutputStream(overwrite ? openForWrite(path) : create(path), bufferSize);
    }

    @Override
    public void copy(String source, String target) throws IOException {
        // Files.copy without options throws FileAlreadyExistsException when the target exists.
        Files.copy(Paths.get(source), Paths.get(target));
    }

    @Override
    public void rename(String source, String target) throws IOException {
        // Without REPLACE_EXISTING this refuses an existing target, unlike move below.
        Files.move(Paths.get(source), Paths.get(target));
    }

    @Override
    public OutputStream create(String path) throws IOException {
        // createNewFile makes the file and reports false when it already exists, so an existing
        // file is refused before FileOutputStream could truncate it.
        if (!new File(path).createNewFile()) {
            throw new IOException("File " + path + " already exists");
        }
        return new FileOutputStream(path);
    }

    @Override
    public OutputStream openForWrite(String path) throws IOException {
        return new FileOutputStream(path);
    }

    @Override
    public void writeFileFromInputStream(String path, InputStream input, long maxSize) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        try (OutputStream output = openForWrite(path)) {
            // The limit is checked before each write: with maxSize 100 and two reads of 64 bytes,
            // total reaches 128 at the second read, which throws without writing it, and the file
            // keeps the first 64 bytes.
            for (int read; (read = input.read(buffer)) > 0; ) {
                total += read;
                if (total > maxSize) {
                    throw new IOException("File " + path + " exceeds " + maxSize + " bytes");
                }
                output.write(buffer, 0, read);
            }
        }
    }

    @Override
    public boolean isFile(String path) {
        return new File(path).isFile();
    }

    @Override
    public long getSize(String path) throws IOException {
        // Files.size throws for a missing file, where File.length would return 0.
        return Files.size(Paths.get(path));
    }

    @Override
    public String createTempFile(String directory, String prefix, String suffix) throws IOException {
        // Files.createTempFile needs the directory to exist already; the returned string is the
        // new file's path.
        return Files.createTempFile(Paths.get(directory), prefix, suffix).toString();
    }

    @Override
    public void move(String source, String target) throws IOException {
        // REPLACE_EXISTING lets move overwrite an existing target, which rename refuses.
        Files.move(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public long truncate(String path, long length) throws IOException {
        try (FileChannel channel = FileChannel.open(Paths.get(path), StandardOpenOption.WRITE)) {
            // FileChannel.truncate leaves a file that is already shorter unchanged, so the
            // returned size can be below length: a 10-byte file truncated to 50 stays 10.
            return channel.truncate(length).size();
        }
    }

    /** Nothing is held open by the local file system. */
    @Override
    public void close() {
    }
}
