package com.alvitra.omf;

/**
 * A failure of an object mediation factory, with its error code.
 */
public class FactoryManagerException extends Exception {
    public FactoryManagerException(int errorCode, Throwable cause) {
        super("OMF-" + errorCode + ": " + cause, cause);
    }
}
