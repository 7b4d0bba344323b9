/*
 * Builds one SchedulerEvent per run that carries the list name, the task name, a correlation id
 * and the run's metaset facets. It raises the event through the scheduler in the list's event
 * scope and fails the task by throwing when no acknowledgement comes back. The wait is the task
 * window after adjustTimeAgainstTaskListWindow has adjusted it to the list's window.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.sdo.event.AcknowledgementEvent;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A task that raises a scheduler request event (list, task, the run's EID as correlation id and
 * the run's metaset facets) and waits, at most the task window, for its acknowledgement.
 */
public class EventTask extends AbstractTask {

    EventTask(String name, String owner) {
        super(name, owner);
    }

    EventTask(String name, EventTask other, String owner) {
        super(name, other, owner);
    }

    private EventTask(EventTask other) {
        super(other);
    }

    @Override
    AbstractTask copy() {
        return new EventTask(this);
    }

    @Override
    public TaskType getType() {
        return TaskType.EVENT;
    }

    /**
     * The one event id this task raises.
     */
    @Override
    public List<String> listEventIds() {
        return Collections.singletonList(SchedulerEvent.EVENT_ID);
    }

    @Override
    protected void execute(Date startTime) throws Exception {
        SchedulerEvent event = new SchedulerEvent();
        event.setEventStringProperty("listName", taskList.getName());
        event.setEventStringProperty("taskName", getName());
        // The list EID and task name joined by a colon; for example, EID "E7" and task "notify"
        // give "E7:notify".
        event.setCorrelationId(taskList.getEID() + ":" + getName());
        Metaset metaset = taskList.doGetExecutionMetaset();
        if (metaset != null) {
            // Each facet becomes an event object under its own name; with no run metaset, the
            // event carries only the names and the correlation id.
            for (Map.Entry<String, Object> facet : metaset.getValues().entrySet()) {
                event.setObject(facet.getKey(), facet.getValue());
            }
        }
        AcknowledgementEvent acknowledgement = scheduler.raiseRequest(event, taskList.getEventScope(),
                taskList.adjustTimeAgainstTaskListWindow(getTaskWindowMsec()));
        // A null acknowledgement fails the task with code 6151.
        if (acknowledgement == null) {
            throw new SchedulerException(6151, "No acknowledgement of " + event.getEventId() + " for Task "
                    + toPrintName(this) + ".");
        }
    }
}
