package com.alvitra.ds.trigger;

import com.alvitra.ds.session.Session;

/**
 * A trigger on a dataspace's own life: run when it opens (MATERIALIZE) or persists (PERSIST).
 */
public abstract class SystemEventTrigger extends TriggerDef {
    public abstract boolean isAutoEnable();

    public abstract void enable(Session session);

    public abstract SystemEventTriggerType getSystemTriggerType();

    public abstract void execute(Session session);
}
