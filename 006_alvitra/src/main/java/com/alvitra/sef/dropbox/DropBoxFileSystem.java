package com.alvitra.sef.dropbox;

import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.fs.client.FilePermissions;
import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.fs.client.local.LocalFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one drop box: its folder on this machine, addressed by paths inside the drop box
 * (so not a LocalFileSystem, whose paths are the machine's own).
 */
public class DropBoxFileSystem implements FileSystem {
    private final Path root;
    /**
     * This delegate only ever receives absolute machine paths produced by resolve.
     */
    private final LocalFileSystem local = new LocalFileSystem();

    public DropBoxFileSystem(Path root) {
        this.root = root;
    }

    /** A path in the drop box, or a drop box URL ("dropbox://<box>/<path>"). */
    private String resolve(String path) {
        Path resolved = root.resolve(DropBoxUtils.isDropBoxURL(path) ? DropBoxUtils.getDropBoxPathFromURL(path) : path).normalize();
        // Normalizing first makes ".." escapes visible to this check. With root /r, "../x" becomes
        // /x, which fails and throws. The root is normalized as well, so an unnormalized root
        // still matches its own children.
        if (!resolved.startsWith(root.normalize())) {
            throw new IllegalArgumentException("Path is not inside the drop box: " + path);
        }
        return resolved.toString();
    }

    /** The file's info with its place given inside the drop box. */
    private FileInfo inDropBox(FileInfo info, String path) {
        // Resolving the root itself gives a parent above the root, so that case is reported as
        // ".". For "a/b.txt" the parent is root/a, which gives "a".
        Path parent = Path.of(resolve(path)).getParent();
        FileInfo result = new FileInfo(info.getName(), parent == null || !parent.startsWith(root) ? "." : DropBoxUtils.normalizePath(root.relativize(parent).toString()));
        // Only the name, size, modification time and directory flag are carried into the new info.
        result.setSize(info.getSize());
        result.setModificationTime(info.getModificationTime());
        result.setDirectory(info.isDirectory());
        return result;
    }

    @Override
    public boolean exists(String path) {
        return local.exists(resolve(path));
    }

    @Override
    public boolean isDirectory(String path) {
        return local.isDirectory(resolve(path));
    }

    @Override
    public boolean delete(String path, boolean recursive) throws IOException {
        return local.delete(resolve(path), recursive);
    }

    @Override
    public FileInfo getInfo(String path) throws IOException {
        return inDropBox(local.getInfo(resolve(path)), path);
    }

    @Override
    public List<FileInfo> list(String path) throws IOException {
        List<FileInfo> result = new ArrayList<>();
        for (FileInfo info : local.list(resolve(path))) {
            // Each entry's path is the listed path plus its name, so inDropBox sees the listed
            // directory as its parent. For example, listing "a" gives an entry "x" with parent
            // "a".
            result.add(inDropBox(info, path + "/" + info.getName()));
        }
        return result;
    }

    @Override
    public void mkdir(String path) throws IOException {
        local.mkdir(resolve(path));
    }

    @Override
    public InputStream open(String path) throws IOException {
        return local.open(resolve(path));
    }

    @Override
    public InputStream open(String path, int bufferSize) throws IOException {
        return local.open(resolve(path), bufferSize);
    }

    @Override
    public OutputStream create(String path) throws IOException {
        return local.create(resolve(path));
    }

    @Override
    public OutputStream create(String path, boolean overwrite, FilePermissions permissions, int bufferSize) throws IOException {
        return local.create(resolve(path), overwrite, permissions, bufferSize);
    }

    @Override
    public OutputStream openForWrite(String path) throws IOException {
        return local.openForWrite(resolve(path));
    }

    @Override
    public void copy(String source, String target) throws IOException {
        // Both ends are resolved, so a source or target outside the drop box throws before
        // anything is copied.
        local.copy(resolve(source), resolve(target));
    }

    @Override
    public void rename(String source, String target) throws IOException {
        local.rename(resolve(source), resolve(target));
    }

    @Override
    public void writeFileFromInputStream(String path, InputStream input, long maxSize) throws IOException {
        local.writeFileFromInputStream(resolve(path), input, maxSize);
    }

    @Override
    public boolean isFile(String path) {
        return local.isFile(resolve(path));
    }

    @Override
    public long getSize(String path) throws IOException {
        return local.getSize(resolve(path));
    }

    @Override
    public String createTempFile(String directory, String prefix, String suffix) throws IOException {
        String file = local.createTempFile(resolve(directory), prefix, suffix);
        return root.relativize(Path.of(file)).toString();
    }

    @Override
    public void move(String source, String target) throws IOException {
        local.move(resolve(source), resolve(target));
    }

    @Override
    public long truncate(String path, long length) throws IOException {
        return local.truncate(resolve(path), length);
    }

    /**
     * Nothing is held here; the streams that open and create return are closed by their callers.
     */
    @Override
    public void close() {
    }

    /** Renames a file of the drop box's own work (a part file) without telling anyone. */
    public void renameInternal(String source, String target) throws IOException {
        // This goes through the same resolve and containment check as rename.
        rename(source, target);
    }
}
