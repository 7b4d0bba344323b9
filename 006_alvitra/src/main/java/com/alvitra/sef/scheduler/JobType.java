package com.alvitra.sef.scheduler;

/** Kinds of job. */
public enum JobType {
    SINGLE, REPEATING
}
