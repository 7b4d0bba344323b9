package com.alvitra.lib.fs.client;

import java.io.Serializable;

/**
 * The access permissions of a file.
 */
public class FilePermissions implements Serializable {
}
