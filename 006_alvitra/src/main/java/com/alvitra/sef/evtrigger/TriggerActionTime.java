package com.alvitra.sef.evtrigger;

/**
 * When an event trigger acts on the event it fired for.
 */
public enum TriggerActionTime {
}
