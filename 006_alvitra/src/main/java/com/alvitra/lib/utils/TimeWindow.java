/*
 * Holds an optional name and two Date bounds that the constructors set once and the getters only
 * read back. The two-argument constructor leaves the name null.
 */
package com.alvitra.lib.utils;

import java.io.Serializable;
import java.util.Date;

/**
 * A named period of time; a null bound is open.
 */
public class TimeWindow implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Date startTime;
    private final Date endTime;

    public TimeWindow(Date startTime, Date endTime) {
        this(null, startTime, endTime);
    }

    public TimeWindow(String name, Date startTime, Date endTime) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        // A missing name or an open bound is printed as the text null, so a nameless window with
        // no end reads "null [<start> - null]".
        return name + " [" + startTime + " - " + endTime + "]";
    }
}
