/*
 * Appends timestamped lines to tx.log in the given directory, creating the directory and file if
 * needed, through a buffered stream flushed after every entry. Debug and error messages take the
 * same path as info. After close, the next logInfo call reopens the file in append mode, so an
 * instance can keep logging. close(true) also deletes the file and its directory.
 */
package com.alvitra.lib.txfs.utils;

import com.alvitra.Logger;
import com.alvitra.Trace;
import com.alvitra.lib.utils.FileIOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The FileLog implementation store the log into <logDir>/tx.log file.
 */
public class FileLog implements Logger {
    /**
     * Each entry begins with a bracketed timestamp (two-digit year, milliseconds) and a trailing
     * space, shared by all instances.
     */
    public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("[yy/MM/dd HH:mm:ss.SSS] ");

    protected final String logDir;
    protected File logFile;
    protected BufferedOutputStream logStream;
    private boolean closed;

    public FileLog(String logDirectory) {
        logDir = logDirectory;
        logFile = new File(logDir + "/tx.log");
        FileOutputStream fileOutputStream = null;
        try {
            logFile.getParentFile().mkdirs();
            // createNewFile leaves an existing file untouched, and append mode below keeps its
            // earlier entries.
            logFile.createNewFile();
            fileOutputStream = new FileOutputStream(logFile, true);
        } catch (Exception e) {
            Trace.logException(this, e, true);
            // Any setup failure is traced, then rethrown unchecked, so no instance exists without
            // an open stream.
            throw new RuntimeException(e);
        }
        logStream = new BufferedOutputStream(fileOutputStream);
    }

    @Override
    public void logDebug(String msg) {
        logInfo(msg);
    }

    /**
     * Append entry into the log file.
     * @param action represents entry with action to be logged.
     */
    @Override
    public void logInfo(String action) {
        if (isClosed()) {
            try {
                // If reopening fails, closed stays true and the write below goes to the old closed
                // stream, where its IOException is only traced.
                logStream = new BufferedOutputStream(new FileOutputStream(logFile, true));
                closed = false;
            } catch (FileNotFoundException e) {
                Trace.logException(this, e, false);
            }
        }

        try {
            logStream.write((FORMATTER.format(new Date()) + action + "\n").getBytes());
            // Flushing per entry puts each line in the file without waiting for close.
            logStream.flush();
        } catch (IOException e) {
            Trace.logException(this, e, false);
        }
    }

    @Override
    public void logError(String msg) {
        logInfo(msg);
    }

    /**
     * Finish log session and flush/save all data.
     */
    public void close(boolean toDeleteLog) {
        try {
            logStream.flush();
            logStream.close();
        } catch (IOException e) {
            Trace.logException(this, e, false);
        } finally {
            // Set even when flush or close throws, so the next logInfo reopens the file.
            closed = true;
        }

        if (toDeleteLog)
            delete();
    }

    protected void delete() {
        boolean result = this.logFile.delete();
        if (!result)
            throw new RuntimeException(new IOException("Cannot delete log file: " + logFile.getPath()));

        // The whole parent directory is removed after the file; either failure throws unchecked.
        result = FileIOUtils.deleteFileDir(logFile.getParentFile());
        if (!result)
            throw new RuntimeException(new IOException("Cannot delete log directroy: " + logFile.getPath()));
    }

    /*----------------
     * Getters.
     */
    public boolean isClosed() {
        return closed;
    }

    public File getLogFile() {
        return logFile;
    }
}
