package com.alvitra.service.osf.config;

/**
 * The configuration data of an event trigger.
 */
public class EventTriggerData {
}
