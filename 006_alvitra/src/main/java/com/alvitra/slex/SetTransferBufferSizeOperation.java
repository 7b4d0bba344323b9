package com.alvitra.slex;

/**
 * The "set transfer buffer size" command of a session.
 */
public class SetTransferBufferSizeOperation {
    public static final String description = "Sets the size of the buffer used to transfer files.";
}
