package com.alvitra.sef.dropbox.sdo;

import com.alvitra.sef.network.http.server.dropbox.DropBoxFolderDescriptor;
import com.alvitra.sef.network.http.server.dropbox.FolderType;
import com.alvitra.slex.SizeUnit;

/**
 * A folder of a drop box, described by its descriptor; its path is its name in the drop box.
 */
public class DropBoxFolder extends DropBoxFolderDescriptor {

    public DropBoxFolder(String name, FolderType type) {
        setName(name);
        setType(type);
    }

    public String getPath() {
        return getName();
    }

    public long getExpirationMillis() {
        return getExpiration();
    }

    public long getFileSizeLimitInBytes() {
        return getFileSizeLimit();
    }

    public String getFolderSizeLimitString() {
        return SizeUnit.convertToBestFractional(getFileSizeLimit(), SizeUnit.BYTES).toStringWithPrecision(2);
    }
}
