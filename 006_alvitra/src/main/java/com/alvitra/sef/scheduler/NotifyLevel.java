package com.alvitra.sef.scheduler;

/** What a job's notification reports on. */
public enum NotifyLevel {
    JOB, TASKLIST, TASK
}
