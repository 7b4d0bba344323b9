package com.alvitra.sef.scheduler;

/** How a run was started: by a job, a whole list directly, or one task directly. */
public enum ExecutionMode {
    SCHEDULED, TASKLIST_DIRECT, TASK_DIRECT
}
