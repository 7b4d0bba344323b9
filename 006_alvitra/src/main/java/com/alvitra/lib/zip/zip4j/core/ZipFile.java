/*
 * Wraps a single zip4j ZipFile for one file. Each call goes to that wrapped object, and every
 * zip4j ZipException it throws is rethrown as the framework's ZipException subclass, so callers
 * catch only that type. A password given to setPassword is held by the same wrapped object that
 * later runs extractAll.
 */
package com.alvitra.lib.zip.zip4j.core;

import com.alvitra.lib.zip.zip4j.exception.ZipException;
import com.alvitra.lib.zip.zip4j.progress.ProgressMonitor;

import java.io.File;

/**
 * A ZIP file on disk; hands on to zip4j's ZipFile.
 */
public class ZipFile {
    private final net.lingala.zip4j.core.ZipFile zipFile;

    public ZipFile(File file) throws ZipException {
        try {
            zipFile = new net.lingala.zip4j.core.ZipFile(file);
        } catch (net.lingala.zip4j.exception.ZipException exception) {
            // The wrapper keeps zip4j's message and keeps the original exception as its cause.
            throw new ZipException(exception);
        }
    }

    public boolean isEncrypted() throws ZipException {
        try {
            return zipFile.isEncrypted();
        } catch (net.lingala.zip4j.exception.ZipException exception) {
            throw new ZipException(exception);
        }
    }

    public void setPassword(String password) throws ZipException {
        try {
            zipFile.setPassword(password);
        } catch (net.lingala.zip4j.exception.ZipException exception) {
            throw new ZipException(exception);
        }
    }

    public ProgressMonitor getProgressMonitor() {
        // Each call makes a new wrapper around whatever monitor zip4j returns.
        return new ProgressMonitor(zipFile.getProgressMonitor());
    }

    public void extractAll(String destination) throws ZipException {
        try {
            // Failures from zip4j during extraction reach the caller as the framework
            // ZipException.
            zipFile.extractAll(destination);
        } catch (net.lingala.zip4j.exception.ZipException exception) {
            throw new ZipException(exception);
        }
    }
}
