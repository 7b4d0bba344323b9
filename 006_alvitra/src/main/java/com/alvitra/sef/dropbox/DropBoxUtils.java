package com.alvitra.sef.dropbox;

import com.alvitra.lib.fs.client.FileSystem;
import com.alvitra.lib.utils.Pair;
import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sef.dropbox.sdo.DropBox;
import com.alvitra.sef.dropbox.sdo.DropBoxAccessControlOperation;
import com.alvitra.sef.dropbox.sdo.DropBoxFolder;
import com.alvitra.sef.network.http.server.dropbox.DropBoxFolderDescriptor;

import java.nio.file.Paths;

/**
 * Paths and access of drop boxes. This node keeps no access rules for users (no sign-in service
 * here), so every user has full access to the drop boxes it serves.
 */
public class DropBoxUtils {

    /** The path relative, normalized, with '/' separators ("/a/./c/../b/" is "a/b"). */
    public static String normalizePath(String path) {
        return DropBoxFolderDescriptor.normalizeName(path);
    }

    /** The path without its "dropbox://" (or "dropbox:/") scheme: the drop box's name first. */
    public static String removeDropBoxPrefix(String path) {
        return path.replaceFirst("^dropbox:/{1,2}", "");
    }

    /** The path inside the drop box: the scheme and the drop box's name removed. */
    public static String getDropBoxPathFromURL(String path) {
        String normalized = normalizePath(removeDropBoxPrefix(path));
        int slash = normalized.indexOf('/');
        return slash < 0 ? "." : normalized.substring(slash + 1);
    }

    public static boolean isDropBoxURL(String path) {
        return path != null && path.startsWith("dropbox:/");
    }

    /** The name of the drop box a URL ("dropbox://<box>/<path>") points into. */
    public static String getDropBoxNameFromURL(String path) {
        String normalized = normalizePath(removeDropBoxPrefix(path));
        int slash = normalized.indexOf('/');
        return slash < 0 ? normalized : normalized.substring(0, slash);
    }

    /** The file system of the drop box a URL points into, as the user sees it. */
    public static FileSystem createFileSystem(RuntimeContext context, String userName, String path) {
        return context.getDropBoxManagerRemote().createDropBoxAccessor(getDropBoxNameFromURL(path))
                .createFileSystem(userName, DropBoxAccessor.DropBoxPathNotation.FOLDERS);
    }

    public static boolean isEmptyOrDotPath(String path) {
        String normalized = path == null ? "" : normalizePath(path);
        return normalized.isEmpty() || normalized.equals(".");
    }

    public static void checkFullAccess(DropBox dropBox, String userName, DropBoxAccessControlOperation operation, String path, DropBoxAccessor.DropBoxPathNotation notation) {
    }

    /** A stand-in of the sign-in service's check, as checkFullAccess: every user has full access. */
    public static void checkFullAccessAny(DropBox dropBox, String userName, String path, DropBoxAccessor.DropBoxPathNotation notation) {
    }

    public static boolean hasFullAccessAny(DropBox dropBox, String userName, String path, DropBoxAccessor.DropBoxPathNotation notation) {
        return true;
    }

    /** The folder of the drop box holding the path, and the path inside that folder. */
    public static Pair<DropBoxFolder, String> getDropBoxFolderAndPath(DropBox dropBox, String path) {
        String normalized = normalizePath(path);
        for (DropBoxFolder folder : dropBox.getFolders()) {
            if (folder.equalsName(normalized) || folder.isParentOf(normalized)) {
                return new Pair<>(folder, normalizePath(Paths.get(folder.getName()).relativize(Paths.get(normalized)).toString()));
            }
        }
        throw new IllegalArgumentException("Path '" + path + "' is not in a folder of DropBox '" + dropBox.getName() + "'.");
    }
}
