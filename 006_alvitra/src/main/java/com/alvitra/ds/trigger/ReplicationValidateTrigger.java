package com.alvitra.ds.trigger;

/**
 * An event trigger that validates replicated rows.
 */
public abstract class ReplicationValidateTrigger extends EventTriggerDefSQL {
}
