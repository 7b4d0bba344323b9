package com.alvitra;

/**
 * A log that a component writes its own records to.
 */
public interface Logger {
    void logDebug(String msg);

    void logInfo(String msg);

    void logError(String msg);

    /** A record about one entity of the component, marked with the entity's name. */
    default void logDebug(String entity, String msg) {
        logDebug("[" + entity + "] " + msg);
    }

    default void logInfo(String entity, String msg) {
        logInfo("[" + entity + "] " + msg);
    }

    default void logError(String entity, String msg) {
        logError("[" + entity + "] " + msg);
    }
}
