package com.alvitra.sef.evtrigger;

/**
 * An event trigger as a component describes it.
 */
public class EventTriggerDefinition {
}
