package com.alvitra.ds.types;

/**
 * A TIMESTAMP value of a dataspace: milliseconds since the epoch.
 */
public class TimestampData {
    private final long milliseconds;

    public TimestampData(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public long getMilliseconds() {
        return milliseconds;
    }
}
