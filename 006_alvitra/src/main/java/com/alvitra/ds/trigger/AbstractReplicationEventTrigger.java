package com.alvitra.ds.trigger;

import com.alvitra.ds.session.Session;

/**
 * A trigger on the events of a replication.
 */
public abstract class AbstractReplicationEventTrigger extends TriggerDef {
    public abstract boolean isAutoEnable();

    public abstract void enable(Session session);
}
