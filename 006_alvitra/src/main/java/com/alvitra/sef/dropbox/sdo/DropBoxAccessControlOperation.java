package com.alvitra.sef.dropbox.sdo;

/**
 * An operation on a drop box that its access control rules allow or refuse.
 */
public enum DropBoxAccessControlOperation {
    LIST
}
