package com.alvitra.sdo;

/**
 * An exception of the framework that travels as an exception event, as the serializers report
 * their failures.
 */
public class IAbstractExceptionEvent extends SDOException {

    public IAbstractExceptionEvent(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
