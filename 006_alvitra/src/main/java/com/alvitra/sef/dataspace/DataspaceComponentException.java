package com.alvitra.sef.dataspace;

import com.alvitra.sef.FabricException;

/**
 * A failure of a dataspace component, with its error code.
 */
public class DataspaceComponentException extends FabricException {
    private final int code;

    public DataspaceComponentException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
