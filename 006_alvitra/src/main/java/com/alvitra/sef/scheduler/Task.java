/*
 * Declares the interface for one task inside a task list, covering its owner, type, list,
 * preceding task, rules, time window, resumption states, weight, state, execution and undo. A task
 * names the task it follows by OID and by name, and a fixed OID and name mark the start task.
 */
package com.alvitra.sef.scheduler;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public interface Task extends ExecutableObject {
    /**
     * Constant OID and name of the start task.
     */
    public static final UUID START_TASK_OID = new UUID(0L, 0L);
    public static final String START_TASK_NAME = "Start";

    public static String getFullName(String listName, String taskName) {
        // Joins with a dot: list Daily and task Load give Daily.Load; a null part becomes the text
        // null through string concatenation.
        return listName + "." + taskName;
    }

    public String getOwner();

    public TaskType getType();

    public TaskList getTaskList();

    public UUID getAfterTaskOID(); 

    public String getAfterTaskName();

    public void setAfterTask(String afterTaskName) throws SchedulerException;

    public Task getPrecedent();

    public Task getConsequent();
    
    public RuleSet getRuleSet();

    /**
     * Read as a boxed Long but written as a primitive long, so the getter can return null while
     * the setter cannot take it.
     */
    public Long getTaskWindow();

    public void setTaskWindow(long taskWindow);

    public TimeUnit getTaskWindowUnit();

    public void setTaskWindowUnit(TimeUnit taskWindowUnit) throws SchedulerException;

    public boolean isResumptionEnabledOn(TaskState state);

    public boolean isResumptionEnabledTotally();

    public List<TaskState> listResumptionStates();

    public void enableResumptionOn(TaskState state) throws SchedulerException;

    public void enableResumptionTotally() throws SchedulerException;

    public void disableResumptionOn(TaskState state) throws SchedulerException;

    public void disableResumptionTotally() throws SchedulerException;
    
    public double getWeight();
    
    /**
     * The weight is set as a byte but read back as a double.
     */
    public void setWeight(byte weight) throws SchedulerException;

    public boolean isAutoComplete();

    public TaskState getState();
    
    public TaskExecution getExecution();

    public List<String> listEventIds();
    
    public ExceptionTask getExceptionTask();
    
    public int getOrder();

    public void undo() throws SchedulerException;

    public void undo(long seqNumber) throws SchedulerException;
}
