package com.alvitra.ds.trigger;

import com.alvitra.ds.session.Session;
import com.alvitra.ds.state.DataspaceStateHolder;
import com.alvitra.sef.EventTriggerState;
import com.alvitra.sef.evtrigger.EventTriggerDefinition;

/**
 * An event trigger defined in SQL: it runs its statements for each event it fires on.
 */
public abstract class EventTriggerDefSQL extends TriggerDef {
    public abstract boolean isAutoEnable();

    public abstract void enable(Session session);

    public abstract void disable();

    public abstract EventTriggerDefinition getTriggerDefinition();

    public abstract DataspaceStateHolder aggregateStateHolder();

    public abstract EventTriggerState getTriggerState();
}
