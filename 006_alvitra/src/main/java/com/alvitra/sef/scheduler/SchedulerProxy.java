/*
 * Gives one user a Scheduler view by holding a SchedulerImpl and a fixed user name, and forwarding
 * every interface call to that implementation. Calls that create, change, run, finish or purge
 * objects, along with task-list lookups and template changes, add the user name as the acting-user
 * argument. Most plain reads, every time-window call and trigger dropping forward without it. Each
 * shorter overload fills its missing arguments with defaults (null metaset, listener, end time or
 * node, or a fixed order flag) and delegates to a fuller overload in this class, which alone calls
 * SchedulerImpl. The only state is the two fields, set once in the constructor.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.lib.selector.SelectorExpression;
import com.alvitra.lib.utils.TimeWindow;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class SchedulerProxy implements Scheduler {
	/**
	 * Target of every forwarded call; a null here surfaces as a NullPointerException on the first
	 * forwarded call.
	 */
	private SchedulerImpl schedulerImpl;
	/**
	 * Acting user name passed to mutating and execution calls and returned unchanged by
	 * getUserName.
	 */
	private String userName;
	
	/**
	 * Package-private, so proxies can only be built from within com.alvitra.sef.scheduler.
	 */
	SchedulerProxy(SchedulerImpl schedulerImpl, String userName) {
		this.schedulerImpl = schedulerImpl;
		this.userName = userName;
	}
	
	@Override
	public String getUserName() {
		return userName;
	}
	
	@Override
	public SchedulerState getState() {
		return schedulerImpl.getState();
	}

	@Override
	public String getParameter(String name) {
		return schedulerImpl.getParameter(name);
	}

	@Override
	public void setParameter(String name, String value) throws SchedulerException {
		// Reading and listing parameters forwards without the user name, but setting one passes it
		// along.
		schedulerImpl.setParameter(name, value, userName);
	}

	@Override
	public List<String> listParameters() {
		return schedulerImpl.listParameters();
	}

	@Override
	public TaskList createTaskList(String name) throws SchedulerException {
		// The cast selects the source-name overload; a bare null would match both the String and
		// TaskList overloads and fail to compile as ambiguous.
		return createTaskList(name, (String)null);
	}

	@Override
	public TaskList createTaskList(String name, String sourceName)
			throws SchedulerException {
		
		return schedulerImpl.createTaskList(name, sourceName, userName);
	}
	
	@Override
	public TaskList createTaskList(String name, TaskList source) throws SchedulerException {
		// Copying from a TaskList defaults asModel to false.
		return createTaskList(name, source, false);
	}

	@Override
	public TaskList createTaskList(String name, TaskList source, boolean asModel)
			throws SchedulerException {
		
		return schedulerImpl.createTaskList(name, source, asModel, userName);
	}

	@Override
	public void dropTaskList(String name) throws SchedulerException {
		schedulerImpl.dropTaskList(name, userName);
	}

	@Override
	public void updateTaskList(TaskList taskList) throws SchedulerException {
		schedulerImpl.updateTaskList(taskList, userName);
	}

	@Override
	public void setTaskListOwner(String listName, String ownerName) throws SchedulerException {
		schedulerImpl.setTaskListOwner(listName, ownerName, userName);
	}

	@Override
	public void enableTaskList(String name) throws SchedulerException {
		schedulerImpl.enableTaskList(name, userName);
	}

	@Override
	public void disableTaskList(String name) throws SchedulerException {
		schedulerImpl.disableTaskList(name, userName);
	}

	@Override
	public boolean existsTaskList(String name) {
		return schedulerImpl.existsTaskList(name);
	}

	@Override
	public TaskList getTaskList(String name) {
		// Lookups by name, by OID and of the full list pass the user name, while existsTaskList
		// and listTaskLists do not.
		return schedulerImpl.getTaskList(name, userName);
	}

	@Override
	public TaskList getTaskList(UUID oid) {
		return schedulerImpl.getTaskList(oid, userName);
	}

	@Override
	public List<TaskList> getTaskLists() {
		return schedulerImpl.getTaskLists(userName);
	}

	@Override
	public List<String> listTaskLists() {
		// Listing names forwards to listTaskListNames with no user name.
		return schedulerImpl.listTaskListNames();
	}

	@Override
	public TaskListState executeTaskList(String name) throws SchedulerException {
		// Each shorter executeTaskList overload fills the missing metaset, listener and end time
		// with null and ends in the four-argument form.
		return executeTaskList(name, null, null, null);
	}
	
	@Override
	public TaskListState executeTaskList(String name, Metaset metaset) throws SchedulerException {
		return executeTaskList(name, metaset, null, null);
	}

    @Override
    public TaskListState executeTaskList(String name, Metaset metaset, Date untilTime) throws SchedulerException {
        // Sets an end time while leaving the listener slot null.
        return executeTaskList(name, metaset, null, untilTime);
    }

	@Override
	public TaskListState executeTaskList(String name, Metaset metaset, ExecutionListener listener, 
			Date untilTime) throws SchedulerException {
		
		// The only executeTaskList form that reaches the implementation; it adds the acting user.
		return schedulerImpl.executeTaskList(name, metaset, listener, untilTime, userName);
	}

	@Override
    public String startTaskList(String name) throws SchedulerException { 
		// Returns the String from the implementation's startTaskList, not a state as
		// executeTaskList does; a missing metaset and end time default to null.
		return startTaskList(name, null, null);
	}

    @Override
    public String startTaskList(String name, Metaset metaset) throws SchedulerException { 
        return startTaskList(name, metaset, null);
    }

    @Override
    public String startTaskList(String name, Metaset metaset, Date untilTime) throws SchedulerException { 
        return schedulerImpl.startTaskList(name, metaset, untilTime, userName);
    }

    @Override
    public void abortTaskList(String listName) throws SchedulerException { 
        // Aborting maps to the implementation's stopTaskList, with the acting user.
        schedulerImpl.stopTaskList(listName, userName);
    }

	@Override
	public void completeTaskList(String listName) throws SchedulerException { 
		// The cast pins the call to the facets overload, so completion without facets sends null
		// facets.
		completeTaskList(listName, (Map<String, Object>)null);
	}

	@Override
	public void completeTaskList(String listName, Map<String, Object> facets) throws SchedulerException { 
        // A null node name is passed on by default; every task-list variant of complete, fail and
        // expire gives completeTask a null task name.
        completeTaskList(null, listName, facets);
	}

    @Override
    public void completeTaskList(String nodeName, String listName, Map<String, Object> facets) throws SchedulerException { 
        // The two trailing flags choose the outcome in completeTask: false,false completes,
        // true,false fails (failTaskList) and false,true expires (expireTaskList). Only completion
        // carries facets; fail and expire send null.
        schedulerImpl.completeTask(nodeName, listName, null, userName, facets, false, false);
    }

	@Override
	public void failTaskList(String listName) throws SchedulerException { 
        failTaskList(null, listName);
	}

    @Override
    public void failTaskList(String nodeName, String listName) throws SchedulerException { 
        // Same call as completion, but with no facets and the first flag set to mark failure.
        schedulerImpl.completeTask(nodeName, listName, null, userName, null, true, false);
    }

	@Override
	public void expireTaskList(String listName) throws SchedulerException { 
        expireTaskList(null, listName);
	}

    @Override
    public void expireTaskList(String nodeName, String listName) throws SchedulerException { 
        // Same call as completion, but with no facets and the second flag set to mark expiry.
        schedulerImpl.completeTask(nodeName, listName, null, userName, null, false, true);
    }

	@Override
	public TaskListState executeTask(String listName, String taskName) throws SchedulerException {
		// executeTask overloads mirror executeTaskList: metaset, listener and end time default to
		// null until the five-argument form.
		return executeTask(listName, taskName, null, null, null);
	}
	
	@Override
	public TaskListState executeTask(String listName, String taskName, 
			Metaset metaset) throws SchedulerException {

		return executeTask(listName, taskName, metaset, null, null);
	}

    @Override
    public TaskListState executeTask(String listName, String taskName, Metaset metaset, Date untilTime)
            throws SchedulerException {

        return executeTask(listName, taskName, metaset, null, untilTime);
    }

	@Override
	public TaskListState executeTask(String listName, String taskName, 
			Metaset metaset, ExecutionListener listener, Date untilTime)	throws SchedulerException {

		return schedulerImpl.executeTask(listName, taskName, metaset, listener, untilTime, userName);
	}

    @Override
    public String startTask(String listName, String taskName) throws SchedulerException { 
        // Metaset and end time default to null, as in startTaskList.
        return startTask(listName, taskName, null, null);
    }

    @Override
    public String startTask(String listName, String taskName, Metaset metaset) throws SchedulerException {
        return startTask(listName, taskName, metaset, null);
    }

    @Override
    public String startTask(String listName, String taskName, Metaset metaset, Date untilTime)
            throws SchedulerException { 

        return schedulerImpl.startTask(listName, taskName, metaset, untilTime, userName);
    }
	
    @Override
    public void abortTask(String listName, String taskName) throws SchedulerException { 
        // Aborting maps to the implementation's stopTask, with the acting user.
        schedulerImpl.stopTask(listName, taskName, userName);
    }

	@Override
	public void completeTask(String listName, String taskName) throws SchedulerException { 
		// The cast pins the call to the facets overload; completion without facets passes null.
		completeTask(listName, taskName, (Map<String, Object>)null);
	}

	@Override
	public void completeTask(String listName, String taskName, 
			Map<String, Object> facets) throws SchedulerException { 

		// Defaults the node name to null.
		completeTask(null, listName, taskName, facets);
	}

    @Override
    public void completeTask(String nodeName, String listName, String taskName, 
                Map<String, Object> facets) throws SchedulerException { 

        // Same completeTask call as the task-list variants, but with the task name set;
        // false,false means completion.
        schedulerImpl.completeTask(nodeName, listName, taskName, userName, facets, false, false);
    }

	@Override
	public void failTask(String listName, String taskName) throws SchedulerException { 
		failTask(null, listName, taskName);
	}

    @Override
    public void failTask(String nodeName, String listName, String taskName) throws SchedulerException { 
        // First flag set marks failure; facets are null.
        schedulerImpl.completeTask(nodeName, listName, taskName, userName, null, true, false);
    }

	@Override
	public void expireTask(String listName, String taskName) throws SchedulerException { 
		expireTask(null, listName, taskName);
	}

    @Override
    public void expireTask(String nodeName, String listName, String taskName) throws SchedulerException { 
        // Second flag set marks expiry; facets are null.
        schedulerImpl.completeTask(nodeName, listName, taskName, userName, null, false, true);
    }

	@Override
	public TaskListExecution getExecution(String listName, UUID eid) throws SchedulerException {
		// Execution reads forward without the user name; the UUID and String id forms reach
		// separate implementation methods.
		return schedulerImpl.getExecution(listName, eid);
	}

	@Override
	public TaskListExecution getExecution(String listName, String eid) throws SchedulerException {
		return schedulerImpl.getExecution(listName, eid);
	}

	@Override
	public List<TaskListExecution> getExecutions(String listName) throws SchedulerException {
		// Defaults to ascending order (true).
		return getExecutions(listName, true);
	}

	@Override
	public List<TaskListExecution> getExecutions(String listName, boolean orderByAsc) throws SchedulerException {
		return schedulerImpl.getExecutions(listName, orderByAsc);
	}

    @Override
    public List<TaskListExecution> getExecutions(String listName, Date fromTime, Date toTime) throws SchedulerException {
        // The time-range form also defaults to ascending order.
        return getExecutions(listName, fromTime, toTime, true);
    }

	@Override
	public List<TaskListExecution> getExecutions(String listName,  Date fromTime, Date toTime, 
			boolean orderByAsc) throws SchedulerException {
		
		return schedulerImpl.getExecutions(listName, fromTime, toTime, orderByAsc);
	}

	@Override
	public List<TaskListExecution> getExecutions(String listName, Date fromTime, Date toTime, 
			String condition) throws SchedulerException {
		
		// A String condition takes the place of the order flag, so this overload passes no
		// ordering.
		return schedulerImpl.getExecutions(listName, fromTime, toTime, condition);
	}

    @Override
    public List<TaskListExecution> getExecutions(String listName, String condition) throws SchedulerException {
        // Leaves both time bounds null; because condition is a String, this resolves to the
        // condition overload rather than the boolean one.
        return getExecutions(listName, null, null, condition);
    }

	@Override
	public List<TaskListExecution> getExecutions(String listName, 
			int fromIndex, int toIndex) throws SchedulerException {
		
		// The index range is forwarded as given, with no bounds check here.
		return schedulerImpl.getExecutions(listName, fromIndex, toIndex);
	}

    @Override
    public Map<UUID, List<TaskListExecution>> getAllExecutions(Date fromTime, Date toTime) 
    throws SchedulerException {

        // Defaults to ascending order (true).
        return getAllExecutions(fromTime, toTime, true);
    }

	@Override
	public Map<UUID, List<TaskListExecution>> getAllExecutions(Date fromTime, Date toTime, 
			boolean orderByAsc)	throws SchedulerException {
		
		return schedulerImpl.getAllExecutions(fromTime, toTime, orderByAsc);
	}

	@Override
	public Map<UUID, List<TaskListExecution>> getAllExecutions(Date fromTime, Date toTime, 
			String condition) throws SchedulerException {
		
		return schedulerImpl.getAllExecutions(fromTime, toTime, condition);
	}

    @Override
    public Map<UUID, List<TaskListExecution>> getAllExecutions(String condition) throws SchedulerException {
        // Passes null bounds; condition is typed String, so the call resolves to the String
        // overload, not the SelectorExpression one.
        return getAllExecutions(null, null, condition);
    }
	
	Map<UUID, List<TaskListExecution>> getAllExecutions(Date fromTime, Date toTime, 
			SelectorExpression condition) throws SchedulerException {
		
		return schedulerImpl.getAllExecutions(fromTime, toTime, condition);
	}

	@Override
	public TaskListExecution getLastExecution(UUID oid) {
		return schedulerImpl.getLastExecution(oid);
	}

	@Override
	public TaskListExecution getLastExecution(String listName) throws SchedulerException {
		return schedulerImpl.getLastExecution(listName);
	}

	@Override
	public List<TaskListExecution> getLastExecutions(String listName, int count) throws SchedulerException {
		// Unlike getExecutions, this defaults orderByAsc to false.
		return getLastExecutions(listName, count, false);
	}

	@Override
	public List<TaskListExecution> getLastExecutions(String listName, int count, 
			boolean orderByAsc) throws SchedulerException {
		
		return schedulerImpl.getLastExecutions(listName, count, orderByAsc);
	}

	@Override
	public int getExecutionsNumber(String listName) throws SchedulerException {
		return schedulerImpl.getExecutionsNumber(listName);
	}

	@Override
	public int getExecutionsNumber(String listName, 
			Date fromTime, Date toTime) throws SchedulerException {
		
		return schedulerImpl.getExecutionsNumber(listName, fromTime, toTime);
	}

	@Override
	public void purgeExecutions(String listName) throws SchedulerException {
		// Purging passes the user name, unlike the execution reads above.
		schedulerImpl.purgeExecutions(listName, userName);
	}

    @Override
    public void purgeExecutions(String listName, Date fromTime, Date toTime) throws SchedulerException {
        schedulerImpl.purgeExecutions(listName,  fromTime, toTime, userName);
    }

	@Override
	public SingleJob createSingleJob(String name) throws SchedulerException { 
		// The cast selects the source-name overload; a bare null would be ambiguous with the
		// SingleJob overload.
		return createSingleJob(name, (String)null);
	}

	@Override
	public SingleJob createSingleJob(String name, String sourceName) 
			throws SchedulerException { 

		return schedulerImpl.createSingleJob(name, sourceName, userName);
	}

	@Override
	public SingleJob createSingleJob(String name, SingleJob source) throws SchedulerException { 
		return schedulerImpl.createSingleJob(name, source, userName);
	}

	@Override
	public RepeatingJob createRepeatingJob(String name) 
			throws SchedulerException { 

		// The cast selects the source-name overload; a bare null would be ambiguous with the
		// RepeatingJob overload.
		return createRepeatingJob(name, (String)null);
	}

	@Override
	public RepeatingJob createRepeatingJob(String name, String sourceName) 
			throws SchedulerException { 

		return schedulerImpl.createRepeatingJob(name, sourceName, userName);
	}

	@Override
	public RepeatingJob createRepeatingJob(String name, RepeatingJob source) 
			throws SchedulerException { 

		return schedulerImpl.createRepeatingJob(name, source, userName);
	}

	@Override
	public ScheduledJob createJob(String name, ScheduledJob source) 
			throws SchedulerException { 

		// Copies from any ScheduledJob source, with the acting user.
		return schedulerImpl.createJob(name, source, userName);
	}

	@Override
	public void dropJob(String name) throws SchedulerException {
		schedulerImpl.dropJob(name, userName);
	}

	@Override
	public void updateJob(ScheduledJob job) throws SchedulerException {
		// The cast means a ScheduledJob that is not an AbstractJob throws ClassCastException
		// before reaching the implementation.
		schedulerImpl.updateJob((AbstractJob)job, userName);
	}

	@Override
	public void setJobOwner(String jobName, String ownerName) throws SchedulerException {
		schedulerImpl.setJobOwner(jobName, ownerName, userName);
	}

	@Override
	public void setJobTaskList(String jobName, String listName) throws SchedulerException {
		schedulerImpl.setJobTaskList(jobName, listName, userName);
	}
	
	@Override
	public void enableJob(String name) throws SchedulerException {
		schedulerImpl.enableJob(name, userName);
	}

	@Override
	public void disableJob(String name) throws SchedulerException {
		schedulerImpl.disableJob(name, userName);
	}

	@Override
	public boolean existsJob(String name) {
		return schedulerImpl.existsJob(name);
	}

	@Override
	public ScheduledJob getJob(String name) {
		// Job reads pass no user name, while the matching task-list reads do.
		return schedulerImpl.getJob(name);
	}

	@Override
	public ScheduledJob getJob(UUID oid) {
		return schedulerImpl.getJob(oid);
	}

	@Override
	public List<ScheduledJob> getJobs() {
		return schedulerImpl.getJobs();
	}

	@Override
	public List<String> listJobs() {
		return schedulerImpl.listJobs();
	}

	@Override
	public List<ScheduledJob> getJobs(Date time) {
		return schedulerImpl.getJobs(time);
	}

	@Override
	public List<ScheduledJob> getJobs(Date fromTime, Date toTime) {
		return schedulerImpl.getJobs(fromTime, toTime);
	}

	@Override
	public void purgeJobs() {
		// Job purges declare no SchedulerException yet still forward the user name.
		schedulerImpl.purgeJobs(userName);
	}

	@Override
	public void purgeJobs(Date time) {
		schedulerImpl.purgeJobs(time, userName);
	}

	@Override
	public void purgeJobs(Date fromTime, Date toTime) {
		schedulerImpl.purgeJobs(fromTime, toTime, userName);
	}

	@Override
	public void addTimeWindow(TimeWindow window) throws SchedulerException {
		// Time-window calls forward without a user name, including add, remove and set.
		schedulerImpl.addTimeWindow(window);
	}

	@Override
	public void removeTimeWindow(String name) throws SchedulerException {
		schedulerImpl.removeTimeWindow(name);
	}

	@Override
	public void setTimeWindow(TimeWindow window) throws SchedulerException {
		schedulerImpl.setTimeWindow(window);
	}

	@Override
	public boolean existsTimeWindow(String name) {
		return schedulerImpl.existsTimeWindow(name);
	}

	@Override
	public TimeWindow getTimeWindow(String name) {
		return schedulerImpl.getTimeWindow(name);
	}

	@Override
	public List<TimeWindow> getTimeWindows() {
		return schedulerImpl.getTimeWindows();
	}

	@Override
	public List<String> listTimeWindows() {
		return schedulerImpl.listTimeWindows();
	}

	@Override
	public void addTemplate(TemplateType type, String name, String value) throws SchedulerException {
		// Template changes carry the user name; template reads do not.
		schedulerImpl.addTemplate(type, name, value, userName);
	}

	@Override
	public void removeTemplate(TemplateType type, String name) throws SchedulerException {
		schedulerImpl.removeTemplate(type, name, userName);
	}

	@Override
	public void setTemplate(TemplateType type, String name, String value) throws SchedulerException {
		schedulerImpl.setTemplate(type, name, value, userName);
	}

	@Override
	public String getTemplate(TemplateType type, String name) {
		return schedulerImpl.getTemplate(type, name);
	}

	@Override
	public boolean existsTemplate(TemplateType type, String name) {
		return schedulerImpl.existsTemplate(type, name);
	}

	@Override
	public List<String> listTemplates(TemplateType type) {
		return schedulerImpl.listTemplates(type);
	}
	
	@Override
	public Metaset createMetaset(String name, String description, 
			Map<String, Object> values, boolean isStatic) throws SchedulerException {
		
		return schedulerImpl.createMetaset(name, description, values, isStatic, userName);
	}

	@Override
	public Metaset updateMetaset(String name, String description, 
			Map<String, Object> values, Boolean isStatic) throws SchedulerException {
		
		// isStatic is a boxed Boolean here, so null can be forwarded, unlike the primitive flag in
		// createMetaset.
		return schedulerImpl.updateMetaset(name, description, values, isStatic, userName);
	}

	@Override
	public void dropMetaset(String name) throws SchedulerException {
		schedulerImpl.dropMetaset(name, userName);
	}

	@Override
	public boolean existsMetaset(String name) {
		return schedulerImpl.existsMetaset(name);
	}

	@Override
	public Metaset getMetaset(String name) {
		return schedulerImpl.getMetaset(name);
	}
	
    @Override
	public Metaset getMetaset(UUID oid) {
		return schedulerImpl.getMetaset(oid);
	}

	@Override
	public List<Metaset> getMetasets() {
		return schedulerImpl.getMetasets();
	}

	@Override
	public List<String> listMetasets() {
		return schedulerImpl.listMetasets();
	}

	@Override
	public EventTaskTrigger createTrigger(String name) throws SchedulerException {
		// Passes null as the source name.
		return createTrigger(name, null);
	}

	@Override
	public EventTaskTrigger createTrigger(String name, String sourceName) throws SchedulerException {
		return schedulerImpl.createTrigger(name, sourceName, userName);
	}

	@Override
	public void dropTrigger(String name) throws SchedulerException {
		// Dropping a trigger passes no user name, unlike creating one.
		schedulerImpl.dropTrigger(name);
	}

	@Override
	public boolean existsTrigger(String name) {
		return schedulerImpl.existsTrigger(name);
	}

	@Override
	public EventTaskTrigger getTrigger(String name) {
		return schedulerImpl.getTrigger(name);
	}

	@Override
	public List<EventTaskTrigger> getTriggers() {
		return schedulerImpl.getTriggers();
	}

	@Override
	public List<String> listTriggers() {
		return schedulerImpl.listTriggers();
	}
}
