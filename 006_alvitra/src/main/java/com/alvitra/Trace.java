/*
 * Maps the framework's three levels onto java.util.logging and picks the logger from the source
 * object. A Class gives its own name, any other object the name of its runtime class, and null the
 * name of Trace. The format overloads fill in {} placeholders and then reach the plain log, so
 * each logging call ends in one Logger.log.
 */
package com.alvitra;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace log of the framework. Each message is logged under the name of its source class, through
 * java.util.logging, so the JDK's logging configuration decides what is shown.
 */
public class Trace {

    /**
     * Inside Trace, this enum's name hides the imported java.util.logging.Level, which is why the
     * JDK levels are written in full.
     */
    public enum Level {
        DEBUG(java.util.logging.Level.FINE),
        INFO(java.util.logging.Level.INFO),
        ERROR(java.util.logging.Level.SEVERE);

        private final java.util.logging.Level julLevel;

        Level(java.util.logging.Level julLevel) {
            this.julLevel = julLevel;
        }
    }

    public static void log(Level level, Object source, String message) {
        logger(source).log(level.julLevel, message);
    }

    /**
     * Logs a message whose {} stand for the arguments in order.
     */
    public static void log(Level level, Object source, String format, Object... arguments) {
        // Each argument replaces the next {}. For x={} y={} with 3 and 4, the first {} is at 2,
        // giving x=3 and from 4; the second is at 7, giving x=3 y=4 and from 9, and the empty tail
        // is appended. The break drops extra arguments, missing ones leave their {} as written,
        // and a null argument prints as null.
        StringBuilder message = new StringBuilder();
        int from = 0;
        for (Object argument : arguments) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            message.append(format, from, at).append(argument);
            from = at + 2;
        }
        log(level, source, message.append(format.substring(from)).toString());
    }

    public static void logInfo(Object source, String format, Object... arguments) {
        log(Level.INFO, source, format, arguments);
    }

    public static void logError(Object source, String format, Object... arguments) {
        log(Level.ERROR, source, format, arguments);
    }

    /**
     * A call with only a message picks these String overloads over the varargs ones, so the text
     * is logged as it is, braces included.
     */
    public static void logDebug(Object source, String message) {
        log(Level.DEBUG, source, message);
    }

    public static void logInfo(Object source, String message) {
        log(Level.INFO, source, message);
    }

    public static void logError(Object source, String message) {
        log(Level.ERROR, source, message);
    }

    /**
     * Logs the exception as an error; with stackTrace the whole stack follows the message.
     */
    public static void logException(Object source, Throwable exception, boolean stackTrace) {
        if (stackTrace) {
            StringWriter writer = new StringWriter();
            // The stack trace, headed by the exception's toString, is captured in a string and
            // logged as one ERROR record.
            exception.printStackTrace(new PrintWriter(writer));
            logError(source, writer.toString());
        } else {
            // Without stackTrace, only the exception's toString is logged: its class name and
            // message.
            logError(source, String.valueOf(exception));
        }
    }

    public static boolean isDebugEnabled(Class<?> source) {
        // True when the logger of the source class would pass FINE records.
        return logger(source).isLoggable(Level.DEBUG.julLevel);
    }

    private static Logger logger(Object source) {
        // A Class source is used as it is, so static code can pass its own class.
        Class<?> clazz = source instanceof Class ? (Class<?>) source : source == null ? Trace.class : source.getClass();
        return Logger.getLogger(clazz.getName());
    }
}
