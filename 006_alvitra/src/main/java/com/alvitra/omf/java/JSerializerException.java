package com.alvitra.omf.java;

/**
 * A failure of the Java serializer, with its error code: 3014 writing, 3015 reading, 3020 a type
 * with no serial support, 3029 a serial support that cannot be made.
 */
public class JSerializerException extends Exception {
    private final int errorCode;

    public JSerializerException(int errorCode, Throwable cause) {
        this(errorCode, String.valueOf(cause), cause);
    }

    public JSerializerException(int errorCode, String message, Throwable cause) {
        super("OMF-" + errorCode + ": " + message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
