package com.alvitra.sef;

/**
 * A component name that cannot be given.
 */
public class FabricNamingException extends FabricException {
    public FabricNamingException(String message) {
        super(message);
    }
}
