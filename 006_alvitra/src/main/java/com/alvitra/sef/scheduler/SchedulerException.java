package com.alvitra.sef.scheduler;

/**
 * A scheduler failure with its error code.
 */
public class SchedulerException extends Exception {
    private final int errorCode;

    public SchedulerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public SchedulerException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public SchedulerException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * The failure of a task (or list) run: the cause, the job, list and task it happened in, and
     * the run's record.
     */
    public SchedulerException(Throwable cause, String jobName, String listName, String taskName,
            com.alvitra.sdo.CloneableDataObject execution) {
        super((taskName != null ? "Task [" + listName + "." + taskName + "]" : "Task List [" + listName + "]")
                + (jobName != null ? " of Job [" + jobName + "]" : "") + " failed: " + cause.getMessage(), cause);
        this.errorCode = cause instanceof SchedulerException ? ((SchedulerException) cause).errorCode : 6151;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
