package com.alvitra.sef.scheduler;

/** Outcome of one task or of the whole list run, as the execution loop tells them apart. */
public enum CompletionState {
    TASKLIST_COMPLETED, TASKLIST_FAILED, TASKLIST_EXPIRED, TASKLIST_INTERRUPTED, TASKLIST_TRANSACTED_FAIL, TASK_FAILED, TASK_UNDONE
}
