package com.alvitra.sef;

/**
 * Whether an event trigger fires.
 */
public enum EventTriggerState {
}
