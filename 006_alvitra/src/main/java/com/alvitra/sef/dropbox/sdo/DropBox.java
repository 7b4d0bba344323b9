package com.alvitra.sef.dropbox.sdo;

import com.alvitra.sef.dropbox.DropBoxUtils;
import com.alvitra.sef.network.http.server.dropbox.FolderType;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * A drop box: a named directory of this node whose directories are its folders, each open for
 * upload and download.
 */
public class DropBox {
    private final String name;
    private final String nodeName;
    private final Path root;
    private final DropBoxSharedResources sharedResources;

    public DropBox(String name, String nodeName, Path root) {
        this.name = name;
        this.nodeName = nodeName;
        this.root = root;
        this.sharedResources = new DropBoxSharedResources(root.resolveSibling(name + ".shares"));
    }

    public String getName() {
        return name;
    }

    public String getDropBoxName() {
        return name;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getDropBoxNodeName() {
        return nodeName;
    }

    /** The owner: the user this node runs as. */
    public String getOwner() {
        return System.getProperty("user.name");
    }

    public Path getRoot() {
        return root;
    }

    public boolean isEnabled() {
        return root.toFile().isDirectory();
    }

    public List<DropBoxFolder> getFolders() {
        List<DropBoxFolder> result = new ArrayList<>();
        File[] files = root.toFile().listFiles(File::isDirectory);
        if (files != null) {
            for (File file : files) {
                result.add(new DropBoxFolder(file.getName(), FolderType.UPLOAD_AND_DOWNLOAD));
            }
        }
        return result;
    }

    /** The folder the path names (a folder's own path, not a path inside it), or null. */
    public DropBoxFolder getFolderByPath(String path) {
        String normalized = DropBoxUtils.normalizePath(path);
        for (DropBoxFolder folder : getFolders()) {
            if (folder.equalsName(normalized)) {
                return folder;
            }
        }
        return null;
    }

    public DropBoxSharedResources getSharedResources() {
        return sharedResources;
    }

    @Override
    public String toString() {
        return name + " (" + Paths.get(root.toString()) + ")";
    }
}
