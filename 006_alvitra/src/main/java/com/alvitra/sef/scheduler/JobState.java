package com.alvitra.sef.scheduler;

/** Life cycle of a job. */
public enum JobState {
    DISABLED, ENABLED, FINISHED
}
