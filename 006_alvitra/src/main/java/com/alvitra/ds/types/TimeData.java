package com.alvitra.ds.types;

/**
 * A TIME value of a dataspace: milliseconds of which only the time of day counts.
 */
public class TimeData {
    private final long milliseconds;

    public TimeData(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public long getMilliseconds() {
        return milliseconds;
    }
}
