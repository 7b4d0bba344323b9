package com.alvitra.ds.trigger;

/**
 * An event trigger that modifies replicated rows.
 */
public abstract class ReplicationModifyTrigger extends EventTriggerDefSQL {
}
