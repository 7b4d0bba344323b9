package com.alvitra.lib.zip.zip4j.progress;

/**
 * The progress of a running ZIP task; hands on to zip4j's monitor.
 */
public class ProgressMonitor {
    private final net.lingala.zip4j.progress.ProgressMonitor monitor;

    public ProgressMonitor(net.lingala.zip4j.progress.ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    /** 0 ready, 1 busy. */
    public int getState() {
        return monitor.getState();
    }

    public int getPercentDone() {
        return monitor.getPercentDone();
    }
}
