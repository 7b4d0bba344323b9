package com.alvitra.sef.scheduler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the scheduler's operations; here only the execution time format they and the task
 * list's log share.
 */
public abstract class AbstractSchedulerOperation {
    private static final String EXEC_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * A time as "2024-03-15 10:11:12.123"; no time (an unlimited run) as "infinite".
     */
    public static String formatExecTime(Date time) {
        return time != null ? new SimpleDateFormat(EXEC_TIME_FORMAT).format(time) : "infinite";
    }
}
