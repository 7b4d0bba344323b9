/*
 * Declares the contract of a scheduler that manages named task lists, scheduled jobs, time
 * windows, templates, metasets and event triggers, and runs whole task lists or single tasks
 * within them. Most operations come in overload families where the shorter forms omit optional
 * arguments such as a metaset, start time, listener, message, result map or node name. Execution
 * has two styles: the execute methods return a TaskListState, while the start methods return a
 * String. The abort, complete, fail and expire methods take a correlationId string to name the
 * execution they act on. Past executions can be queried by list name, UUID, date range, index
 * range or correlation id, and can be purged.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.lib.utils.TimeWindow;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Task lists, jobs and metasets can be looked up both by name and by UUID. Methods that create or
 * change state declare SchedulerException, while most exists, get and list lookups declare no
 * checked exception.
 */
public interface Scheduler {
	
	/**
	 * Property key names for the advisory email recipient and subject; no method in this interface
	 * takes them directly.
	 */
	public static final String ADVISORY_EMAIL_TO = "advisory.email.to";
	public static final String ADVISORY_EMAIL_SUBJECT =  "advisory.email.subject";
	
	// Status
	
	public SchedulerState getState();
	
	public String getUserName();
	
	// Parameters
	
	public String getParameter(String name);
	
	/**
	 * Unlike getParameter, setting a parameter is declared to fail with SchedulerException.
	 */
	public void setParameter(String name, String value) throws SchedulerException;
	
	/**
	 * Returns parameter names only; their values are read one at a time through getParameter.
	 */
	public List<String> listParameters();
	
	// Task lists
	
	public TaskList createTaskList(String name) throws SchedulerException;
	
	/**
	 * Same as the single-name form, but assigns the given owner at creation.
	 */
	public TaskList createTaskList(String name, String owner) throws SchedulerException;
	
	public TaskList createTaskList(String name, TaskList source) throws SchedulerException;
	
	/**
	 * Creates the new list from an existing TaskList, and the copyJobs flag controls whether that
	 * list's jobs come along.
	 */
	public TaskList createTaskList(String name, TaskList source, boolean copyJobs) throws SchedulerException;
	
	public void dropTaskList(String name) throws SchedulerException;
	
	/**
	 * Takes the whole TaskList object, while the owner, enable and disable methods below address a
	 * list by name.
	 */
	public void updateTaskList(TaskList list) throws SchedulerException;
	
	public void setTaskListOwner(String name, String owner) throws SchedulerException;
	
	public void enableTaskList(String name) throws SchedulerException;
	
	public void disableTaskList(String name) throws SchedulerException;
	
	public boolean existsTaskList(String name);
	
	public TaskList getTaskList(String name);
	
	public TaskList getTaskList(UUID id);
	
	public List<TaskList> getTaskLists();
	
	/**
	 * Returns names only, while getTaskLists returns the TaskList objects themselves.
	 */
	public List<String> listTaskLists();
	
	// Task list execution
	
	public TaskListState executeTaskList(String listName) throws SchedulerException;
	
	/**
	 * The Metaset argument is the one the metaset section of this interface creates and looks up.
	 */
	public TaskListState executeTaskList(String listName, Metaset meta) throws SchedulerException;
	
	/**
	 * The Date argument gives a start time for the run.
	 */
	public TaskListState executeTaskList(String listName, Metaset meta, Date startTime) throws SchedulerException;
	
	/**
	 * The only task list execute form that accepts an ExecutionListener.
	 */
	public TaskListState executeTaskList(String listName, Metaset meta, ExecutionListener listener, Date startTime) throws SchedulerException;
	
	/**
	 * Returns a String instead of a TaskListState.
	 */
	public String startTaskList(String listName) throws SchedulerException;
	
	public String startTaskList(String listName, Metaset meta) throws SchedulerException;
	
	public String startTaskList(String listName, Metaset meta, Date startTime) throws SchedulerException;
	
	/**
	 * Addresses the execution only by correlationId, with no list name.
	 */
	public void abortTaskList(String correlationId) throws SchedulerException;
	
	public void completeTaskList(String correlationId) throws SchedulerException;
	
	public void completeTaskList(String correlationId, Map<String,Object> result) throws SchedulerException;
	
	/**
	 * Adds a node name to the result map form.
	 */
	public void completeTaskList(String correlationId, String nodeName, Map<String,Object> result) throws SchedulerException;
	
	public void failTaskList(String correlationId) throws SchedulerException;
	
	/**
	 * The message form lets the caller record a reason for the failure.
	 */
	public void failTaskList(String correlationId, String message) throws SchedulerException;
	
	public void expireTaskList(String correlationId) throws SchedulerException;
	
	public void expireTaskList(String correlationId, String message) throws SchedulerException;
	
	/**
	 * Runs one named task of the list but still reports through a TaskListState.
	 */
	public TaskListState executeTask(String listName, String taskName) throws SchedulerException;
	
	public TaskListState executeTask(String listName, String taskName, Metaset meta) throws SchedulerException;
	
	public TaskListState executeTask(String listName, String taskName, Metaset meta, Date startTime) throws SchedulerException;
	
	/**
	 * The only task-level execute form that accepts an ExecutionListener.
	 */
	public TaskListState executeTask(String listName, String taskName, Metaset meta, ExecutionListener listener, Date startTime) throws SchedulerException;
	
	/**
	 * Mirrors startTaskList for a single task and also returns a String.
	 */
	public String startTask(String listName, String taskName) throws SchedulerException;
	
	public String startTask(String listName, String taskName, Metaset meta) throws SchedulerException;
	
	public String startTask(String listName, String taskName, Metaset meta, Date startTime) throws SchedulerException;
	
	/**
	 * Task-level control needs both the correlationId and the task name.
	 */
	public void abortTask(String correlationId, String taskName) throws SchedulerException;
	
	public void completeTask(String correlationId, String taskName) throws SchedulerException;
	
	public void completeTask(String correlationId, String taskName, Map<String,Object> result) throws SchedulerException;
	
	/**
	 * Adds a node name to the result map form.
	 */
	public void completeTask(String correlationId, String taskName, String nodeName, Map<String,Object> result) throws SchedulerException;
	
	public void failTask(String correlationId, String taskName) throws SchedulerException;
	
	public void failTask(String correlationId, String taskName, String message) throws SchedulerException;
	
	public void expireTask(String correlationId, String taskName) throws SchedulerException;
	
	public void expireTask(String correlationId, String taskName, String message) throws SchedulerException;

	/**
	 * Looks up one execution of a list by its UUID; the next overload looks it up by
	 * correlationId.
	 */
	public TaskListExecution getExecution(String listName, UUID id) throws SchedulerException;
	
	public TaskListExecution getExecution(String listName, String correlationId) throws SchedulerException;
	
	public List<TaskListExecution> getExecutions(String listName) throws SchedulerException;
	
	/**
	 * The completedOnly flag filters the executions that are returned.
	 */
	public List<TaskListExecution> getExecutions(String listName, boolean completedOnly) throws SchedulerException;
	
	public List<TaskListExecution> getExecutions(String listName, Date from, Date to) throws SchedulerException;
	
	public List<TaskListExecution> getExecutions(String listName, Date from, Date to, boolean completedOnly) throws SchedulerException;

	/**
	 * Combines a date range with a correlationId filter, and returns a List rather than a single
	 * execution.
	 */
	public List<TaskListExecution> getExecutions(String listName, Date from, Date to, String correlationId) throws SchedulerException;

	public List<TaskListExecution> getExecutions(String listName, String correlationId) throws SchedulerException;
	
	/**
	 * Returns executions across lists, grouped in a map keyed by UUID.
	 */
	public Map<UUID,List<TaskListExecution>> getAllExecutions(Date from, Date to) throws SchedulerException;
	
	public Map<UUID,List<TaskListExecution>> getAllExecutions(Date from, Date to, boolean completedOnly) throws SchedulerException;
	
	public Map<UUID,List<TaskListExecution>> getAllExecutions(Date from, Date to, String correlationId) throws SchedulerException;
	
	/**
	 * Even for one named list, the result is grouped in a map keyed by UUID.
	 */
	public Map<UUID,List<TaskListExecution>> getAllExecutions(String listName) throws SchedulerException;
	
	/**
	 * Selects by int positions rather than by dates; Java picks this overload from the argument
	 * types.
	 */
	public List<TaskListExecution> getExecutions(String listName, int from, int to) throws SchedulerException;
	
	/**
	 * Takes a job id rather than a list id and declares no checked exception, unlike the
	 * name-based form below.
	 */
	public TaskListExecution getLastExecution(UUID jobId);
	
	public TaskListExecution getLastExecution(String listName) throws SchedulerException;
	
	/**
	 * The size argument caps how many of the latest executions are returned.
	 */
	public List<TaskListExecution> getLastExecutions(String listName, int size) throws SchedulerException;
	
	public List<TaskListExecution> getLastExecutions(String listName, int size, boolean completedOnly) throws SchedulerException;
	
	/**
	 * Counts executions instead of returning them; the next overload counts within a date range.
	 */
	public int getExecutionsNumber(String listName) throws SchedulerException;
	
	public int getExecutionsNumber(String listName, Date from, Date to) throws SchedulerException;
	
	public void purgeExecutions(String listName) throws SchedulerException;
	
	/**
	 * Purges only the executions within the given date range.
	 */
	public void purgeExecutions(String listName, Date from, Date to) throws SchedulerException;
	
	// Jobs
	
	public SingleJob createSingleJob(String name) throws SchedulerException;
	
	/**
	 * Creates the job already tied to the named task list; setJobTaskList can change that link
	 * later.
	 */
	public SingleJob createSingleJob(String name, String listName) throws SchedulerException;
	
	/**
	 * Creates the new job from an existing SingleJob.
	 */
	public SingleJob createSingleJob(String name, SingleJob source) throws SchedulerException;
	
	public RepeatingJob createRepeatingJob(String name) throws SchedulerException;
	
	public RepeatingJob createRepeatingJob(String name, String listName) throws SchedulerException;
	
	/**
	 * Creates the new job from an existing RepeatingJob.
	 */
	public RepeatingJob createRepeatingJob(String name, RepeatingJob source) throws SchedulerException;
	
	/**
	 * Accepts any ScheduledJob subtype and stores it under the given name.
	 */
	public ScheduledJob createJob(String name, ScheduledJob job) throws SchedulerException;
	
	public void dropJob(String name) throws SchedulerException;
	
	public void updateJob(ScheduledJob job) throws SchedulerException;
	
	public void setJobOwner(String name, String owner) throws SchedulerException;
	
	public void setJobTaskList(String name, String listName) throws SchedulerException;
	
	public void enableJob(String name) throws SchedulerException;
	
	public void disableJob(String name) throws SchedulerException;
	
	public boolean existsJob(String name);
	
	public ScheduledJob getJob(String name);
	
	public ScheduledJob getJob(UUID id);
	
	public List<ScheduledJob> getJobs();
	
	/**
	 * Filters jobs by date; the two-argument form adds an upper bound.
	 */
	public List<ScheduledJob> getJobs(Date from);
	
	public List<ScheduledJob> getJobs(Date from, Date to);
	
	public List<String> listJobs();
	
	/**
	 * Declares no checked exception, unlike dropJob.
	 */
	public void purgeJobs();
	
	public void purgeJobs(Date from);
	
	/**
	 * Purges only the jobs within the given date range.
	 */
	public void purgeJobs(Date from, Date to);

	// Time windows

	public void addTimeWindow(TimeWindow window) throws SchedulerException;
	
	/**
	 * Removes a window by name, while addTimeWindow and setTimeWindow take a whole TimeWindow.
	 */
	public void removeTimeWindow(String name) throws SchedulerException;
	
	public void setTimeWindow(TimeWindow window) throws SchedulerException;
	
	public boolean existsTimeWindow(String name);
	
	public TimeWindow getTimeWindow(String name);
	
	public List<TimeWindow> getTimeWindows();
	
	public List<String> listTimeWindows();

	// Generic templates

	public void addTemplate(TemplateType type, String name, String content) throws SchedulerException;
	
	/**
	 * Templates are keyed by the pair of TemplateType and name, so the same name can exist under
	 * different types.
	 */
	public void removeTemplate(TemplateType type, String name) throws SchedulerException; 
	
	public void setTemplate(TemplateType type, String name, String content) throws SchedulerException;
	
	public String getTemplate(TemplateType type, String name);
	
	public boolean existsTemplate(TemplateType type, String name);
	
	/**
	 * Lists template names for one TemplateType only.
	 */
	public List<String> listTemplates(TemplateType type);
	
	// Meta-sets
	
	public Metaset createMetaset(String name, String description, Map<String,Object> fields, boolean readOnly) throws SchedulerException; 
	
	/**
	 * readOnly is a boxed Boolean here, unlike the primitive in createMetaset, so callers may pass
	 * null.
	 */
	public Metaset updateMetaset(String name, String description, Map<String,Object> fields, Boolean readOnly) throws SchedulerException;
	
	public void dropMetaset(String name) throws SchedulerException;
	
	public boolean existsMetaset(String name);
	
	public Metaset getMetaset(String name);
	
	public Metaset getMetaset(UUID id);
	
	public List<Metaset> getMetasets();
	
	public List<String> listMetasets();

	// Triggers

	public EventTaskTrigger createTrigger(String name) throws SchedulerException;
	
	/**
	 * Creates the trigger already tied to the named task list.
	 */
	public EventTaskTrigger createTrigger(String name, String listName) throws SchedulerException;
	
	public void dropTrigger(String name) throws SchedulerException;
	
	public boolean existsTrigger(String name);
	
	public EventTaskTrigger getTrigger(String name);
	
	public List<EventTaskTrigger> getTriggers();
	
	public List<String> listTriggers();

}
