package com.alvitra.sef.trace;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Where the node's trace goes: with the setting (system property) {@code alvitra.trace.file},
 * the framework's trace ({@link com.alvitra.Trace}) is also written to that log file.
 */
public class TraceConfigurator {
    private static TraceConfigurator instance;

    private final File logFile;

    private TraceConfigurator(File logFile) throws IOException {
        this.logFile = logFile;
        if (logFile != null) {
            FileHandler handler = new FileHandler(logFile.getPath(), true);
            handler.setFormatter(new SimpleFormatter());
            Logger.getLogger("com.alvitra").addHandler(handler);
        }
    }

    public static synchronized TraceConfigurator getInstance() throws IOException {
        if (instance == null) {
            String path = System.getProperty("alvitra.trace.file");
            instance = new TraceConfigurator(path == null ? null : new File(path));
        }
        return instance;
    }

    /** The node's log file, or null when the trace is not written to a file. */
    public File getLogFile() {
        return logFile;
    }
}
