package com.alvitra.sef;

/**
 * A request to a component that it failed to answer.
 */
public class FabricRequestException extends FabricException {
    public FabricRequestException(String message) {
        super(message);
    }

    public FabricRequestException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
