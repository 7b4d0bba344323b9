package com.alvitra.sef.scheduler;

import com.alvitra.sdo.EventDatagram;

/**
 * The request an event task raises: names the list, the task and the run (its correlation id),
 * and carries the run's metaset facets.
 */
public class SchedulerEvent extends EventDatagram {
    public static final String EVENT_ID = "event.Scheduler";

    public SchedulerEvent() {
        eventId = EVENT_ID;
    }

    public String getListName() {
        return getEventStringProperty("listName");
    }

    public String getTaskName() {
        return getEventStringProperty("taskName");
    }
}
