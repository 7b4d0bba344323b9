package com.alvitra.sef.dropbox;

import com.alvitra.sdo.operation.SLCallable;

/**
 * A session's connection to one drop box: its name, the current path in it and the accessor the
 * drop box operations run through.
 */
public interface DropBoxConnectionService extends SLCallable {
    String getDropBoxName();

    String getCurrentPath();

    DropBoxAccessor getDropBoxAccessor();

    DropBoxAccessor.DropBoxPathNotation getDropBoxPathNotation();
}
