package com.alvitra.ds.types;

import com.alvitra.ds.lib.DataspaceDateTime;

/**
 * A TIMESTAMP value of a dataspace: milliseconds since the epoch, and the nanoseconds of its
 * second.
 */
public class TimestampData {
    private final long milliseconds;
    private final int nanos;

    public TimestampData(long milliseconds) {
        this(milliseconds, (int) Math.floorMod(milliseconds, 1000L) * 1_000_000);
    }

    public TimestampData(long milliseconds, int nanos) {
        this.milliseconds = milliseconds;
        this.nanos = nanos;
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    public int getNanos() {
        return nanos;
    }

    @Override
    public String toString() {
        return DataspaceDateTime.getSqlTimestampString(milliseconds, 3);
    }
}
