/*
 * Wraps one acceptor's configuration and writes log messages for it through Trace, filling each
 * "{}" placeholder with the next argument before the message is logged. The nested
 * AcceptorConfiguration holds the acceptor's name and its drop-box switch, both fixed at
 * construction.
 */
package com.alvitra.sef.network.http.server.dropbox;

import com.alvitra.Trace;

/**
 * The DropBox settings of one HTTP acceptor, and its log.
 */
public class DropBoxConfigurator {
    private final AcceptorConfiguration acceptorConfiguration;

    public DropBoxConfigurator(AcceptorConfiguration acceptorConfiguration) {
        this.acceptorConfiguration = acceptorConfiguration;
    }

    public AcceptorConfiguration getAcceptorConfiguration() {
        return acceptorConfiguration;
    }

    /** Each "{}" of the message takes the next argument. */
    private static String format(String message, Object... args) {
        // Scans left to right: the text up to the next "{}" is appended, then the argument, and
        // scanning resumes two characters later. Arguments left over when no placeholder remains
        // are dropped, and placeholders left over stay as written; for example ("a {} b {}", 1)
        // gives "a 1 b {}".
        StringBuilder result = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int index = message.indexOf("{}", start);
            if (index < 0) {
                break;
            }
            result.append(message, start, index).append(arg);
            start = index + 2;
        }
        return result.append(message.substring(start)).toString();
    }

    public void logDebug(String message, Object... args) {
        // The debug check runs before format, so when debug is off for this class no message
        // string is built.
        if (Trace.isDebugEnabled(DropBoxConfigurator.class)) {
            Trace.logDebug(this, format(message, args));
        }
    }

    public void logInfo(String message, Object... args) {
        Trace.logInfo(this, format(message, args));
    }

    public void logError(String message, Object... args) {
        Trace.logError(this, format(message, args));
    }

    /** An HTTP acceptor: its name and whether it serves drop boxes. */
    public static class AcceptorConfiguration {
        private final String name;
        private final boolean enableDropBox;

        public AcceptorConfiguration(String name, boolean enableDropBox) {
            this.name = name;
            this.enableDropBox = enableDropBox;
        }

        public String getName() {
            return name;
        }

        public boolean isEnableDropBox() {
            return enableDropBox;
        }
    }
}
