package com.alvitra.sef.dropbox;

import com.alvitra.Trace;
import com.alvitra.cli.tlp.FabricConnection;
import com.alvitra.lib.fs.client.FileInfo;
import com.alvitra.sef.dropbox.sdo.DropBox;

/**
 * Tells of the changes made to drop boxes. No other node watches this one's drop boxes, so the
 * notification goes to the node's trace.
 */
public class DropBoxNotificationUtils {

    public enum DropBoxOperationType {
        UPLOAD,
        DOWNLOAD,
        REMOVE
    }

    public static void sendDropBoxNotification(FabricConnection connection, DropBox dropBox, String userName, String acceptorName, DropBoxOperationType operationType, FileInfo fileInfo) {
        Trace.logInfo(DropBoxNotificationUtils.class, "DropBox " + dropBox.getName() + ": " + operationType + " of "
                + (fileInfo == null ? "?" : fileInfo.getAbsolutePath()) + " by " + userName + " through " + acceptorName + ".");
    }
}
