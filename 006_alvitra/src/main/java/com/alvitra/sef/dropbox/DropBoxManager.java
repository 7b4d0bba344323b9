package com.alvitra.sef.dropbox;

import com.alvitra.sef.dropbox.sdo.DropBox;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The drop boxes of this node: each directory under the drop-box root (setting
 * {@code alvitra.dropbox.root}, default {@code <alvitra.install.root>/dropbox}) is a drop box of
 * that name, and each directory in it one of its folders.
 */
public class DropBoxManager {
    public static final String DROPBOX_ROOT = "alvitra.dropbox.root";

    private final String nodeName;

    public DropBoxManager(String nodeName) {
        this.nodeName = nodeName;
    }

    private static Path getRoot() {
        String root = System.getProperty(DROPBOX_ROOT);
        return (root != null ? new File(root) : new File(System.getProperty("alvitra.install.root", "."), "dropbox")).toPath().toAbsolutePath().normalize();
    }

    /** The drop box of that name, or null when there is none. */
    public DropBox lookupDropBox(String name) {
        Path path = getRoot().resolve(name).normalize();
        if (!path.getParent().equals(getRoot()) || !Files.isDirectory(path)) {
            return null;
        }
        return new DropBox(name, nodeName, path);
    }

    public List<DropBox> listActiveDropBoxesVisibleByUser(String userName) {
        List<DropBox> result = new ArrayList<>();
        File[] files = getRoot().toFile().listFiles(File::isDirectory);
        if (files != null) {
            for (File file : files) {
                result.add(new DropBox(file.getName(), nodeName, file.toPath()));
            }
        }
        return result;
    }

    public DropBoxAccessor createDropBoxAccessor(String name) {
        return new DropBoxAccessor(lookupDropBox(name));
    }
}
