package com.alvitra.sef.scheduler;

/** Life cycle of the scheduler. */
public enum SchedulerState {
    NOT_INITIALIZED, INITIALIZING, ACTIVE, SUSPENDED, DESTROYING, DESTROYED
}
