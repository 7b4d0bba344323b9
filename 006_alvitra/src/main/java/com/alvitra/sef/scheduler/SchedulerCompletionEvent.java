package com.alvitra.sef.scheduler;

import com.alvitra.sdo.EventDatagram;

import java.util.Map;

/**
 * Tells a running task list that one of its tasks (taskName set) or the whole list (no taskName)
 * is done: completed, failed or expired, with the facet values it reports.
 */
public class SchedulerCompletionEvent extends EventDatagram {
    public static final String EVENT_ID = "event.Scheduler.Completion";

    private boolean failed;
    private boolean expired;

    public SchedulerCompletionEvent() {
        eventId = EVENT_ID;
    }

    public String getListName() {
        return getEventStringProperty("listName");
    }

    public String getTaskName() {
        return getEventStringProperty("taskName");
    }

    public boolean isForTaskList() {
        return getTaskName() == null;
    }

    public Map<String, Object> getValues() {
        return getObjects();
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isOK() {
        return !failed && !expired;
    }
}
