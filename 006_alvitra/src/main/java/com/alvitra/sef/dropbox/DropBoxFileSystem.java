package com.alvitra.sef.dropbox;

import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.lib.fs.client.FilePermissions;
import com.alvitra.lib.fs.client.local.LocalFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one drop box: its folder on this machine, addressed by paths inside the drop box.
 */
public class DropBoxFileSystem extends LocalFileSystem {
    private final Path root;

    public DropBoxFileSystem(Path root) {
        this.root = root;
    }

    private String resolve(String path) {
        return root.resolve(path).normalize().toString();
    }

    /** The file's info with its place given inside the drop box. */
    private FileInfo inDropBox(FileInfo info, String path) {
        Path parent = root.resolve(path).normalize().getParent();
        FileInfo result = new FileInfo(info.getName(), parent == null || !parent.startsWith(root) ? "." : DropBoxUtils.normalizePath(root.relativize(parent).toString()));
        result.setSize(info.getSize());
        result.setModificationTime(info.getModificationTime());
        result.setDirectory(info.isDirectory());
        return result;
    }

    @Override
    public boolean exists(String path) {
        return super.exists(resolve(path));
    }

    @Override
    public boolean isDirectory(String path) {
        return super.isDirectory(resolve(path));
    }

    @Override
    public boolean delete(String path, boolean recursive) throws IOException {
        return super.delete(resolve(path), recursive);
    }

    @Override
    public FileInfo getInfo(String path) {
        return inDropBox(super.getInfo(resolve(path)), path);
    }

    @Override
    public List<FileInfo> list(String path) throws IOException {
        List<FileInfo> result = new ArrayList<>();
        for (FileInfo info : super.list(resolve(path))) {
            result.add(inDropBox(info, path + "/" + info.getName()));
        }
        return result;
    }

    @Override
    public void mkdir(String path) throws IOException {
        super.mkdir(resolve(path));
    }

    @Override
    public InputStream open(String path) throws IOException {
        return super.open(resolve(path));
    }

    @Override
    public OutputStream create(String path) throws IOException {
        return super.create(resolve(path));
    }

    @Override
    public OutputStream create(String path, boolean overwrite, FilePermissions permissions, int bufferSize) throws IOException {
        return super.create(resolve(path), overwrite, permissions, bufferSize);
    }

    @Override
    public OutputStream openForWrite(String path) throws IOException {
        return super.openForWrite(resolve(path));
    }

    @Override
    public void copy(String source, String target) throws IOException {
        super.copy(resolve(source), resolve(target));
    }

    @Override
    public void rename(String source, String target) throws IOException {
        super.rename(resolve(source), resolve(target));
    }

    /** Renames a file of the drop box's own work (a part file) without telling anyone. */
    public void renameInternal(String source, String target) throws IOException {
        rename(source, target);
    }
}
