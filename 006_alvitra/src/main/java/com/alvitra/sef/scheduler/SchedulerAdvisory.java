/*
 * Wraps a scheduler event as an advisory event, recording the advisory type, the node, job, list
 * and task names, and a copy of the execution. The package-private constructor fills these fields,
 * chooses the event group from the most specific name given, and takes the event key and
 * correlation id from the user data.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.sdo.advisory.AdvisoryEvent;

import java.util.Map;

public final class SchedulerAdvisory extends AdvisoryEvent {
	
	public static final String EVENT_ID = "advisory.Scheduler";
	
	public static final String EMAIL_EVENT_ID = "event.Scheduler.Email";
	
	public static final String EVENT_GROUP_ID_TASKLIST = "tasklist";
	
	public static final String EVENT_GROUP_ID_TASK = "task";
	
	public static final String EVENT_KEY_PROPERTY = "eventKey";
	
	public static final String CORRELATION_ID_PROPERTY = "correlationId";
	
	private SchedulerAdvisoryType type;

	private String nodeName;
	
	private String jobName;
	
	private String listName;

	private String taskName;
	
	private TaskListExecution execution;
	
	public SchedulerAdvisory() {
		// Only sets the event id, so every field of its own stays null.
		eventId = EVENT_ID;
	}
	
	SchedulerAdvisory(SchedulerAdvisoryType type, String nodeName, String jobName, String listName, String taskName, TaskListExecution execution, Map<String,Object> userData) {
		this();
		this.type = type;
		this.nodeName = nodeName;
		this.jobName = jobName;
		this.listName = listName;
		this.taskName = taskName;
		// The task group wins when both names are set. When neither taskName nor listName is set,
		// no group is assigned.
		if (taskName != null)
			setEventGroupId(EVENT_GROUP_ID_TASK);
		else if (listName != null)
			setEventGroupId(EVENT_GROUP_ID_TASKLIST);
		if (userData != null) {
			// Only the eventKey and correlationId entries are read, each converted with toString,
			// and all other user data is ignored.
			if (userData.containsKey(EVENT_KEY_PROPERTY))
				setEventKey(userData.get(EVENT_KEY_PROPERTY).toString());
			if (userData.containsKey(CORRELATION_ID_PROPERTY))
				setCorrelationId(userData.get(CORRELATION_ID_PROPERTY).toString());
		}
		// The advisory stores a clone whose completion event is set to null, not the execution it
		// was given; a null execution leaves the field null.
		if (execution != null) {
			this.execution = execution.clone();
			this.execution.doSetCompletionEvent(null);
		}
	}
	
	public SchedulerAdvisoryType getType() {
		return type;
	}
	
	public String getNodeName() {
		return nodeName;
	}
	
	public String getJobName() {
		return jobName;
	}
		
	public String getListName() {
		return listName;
	}
	
	public String getTaskName() {
		return taskName;
	}
	
	public TaskListExecution getExecution() {
		return execution;
	}
	
}
