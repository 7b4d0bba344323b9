package com.alvitra.ds.trigger;

/**
 * When a system trigger runs.
 */
public enum SystemEventTriggerType {
    MATERIALIZE,
    PERSIST
}
