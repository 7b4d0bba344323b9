/*
 * Records one run of a task list. At creation it takes who started the run, the mode and start
 * time, and copies the list's auto-complete and unordered flags, its end time and the execution
 * metaset's values. It then holds one TaskExecution per added task, by name and in insertion
 * order. adjustTaskExecutions links the list's tasks to those records, and complete or
 * interruptCompletion ends the run, snapshots the metaset again and hands the record to the linked
 * list. The links to the list and to the completion event are transient, and reset clears them.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.lib.selector.SelectorExpression;
import com.alvitra.sdo.CloneableDataObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The record of one task list run (its EID): who started it and how, when, the list's and each
 * task's state, the metaset values before and after it and the values it completed with. It is
 * kept in the scheduler's store for the list's retention interval.
 */
public class TaskListExecution extends CloneableDataObject {
    /**
     * A new random id for each record the constructor creates; the store finds and updates runs by
     * it.
     */
    private final UUID eid = UUID.randomUUID();
    private final String startedBy;
    private final ExecutionMode executionMode;
    private final Date startTime;
    private Date endTime;
    private Date untilTime;
    private final boolean autoComplete;
    private final boolean unordered;
    private TaskListState state;
    private boolean completed;
    private String errorMessage;
    private int errorCode;
    private LinkedHashMap<String, TaskExecution> taskExecutions = new LinkedHashMap<>();
    private HashMap<String, Object> facets = new HashMap<>();
    private Map<String, Object> beforeMetasetValues;
    private Map<String, Object> afterMetasetValues;
    private transient SchedulerCompletionEvent completionEvent;
    transient TaskList taskList;

    TaskListExecution(TaskList taskList, String startedBy, ExecutionMode executionMode, Date startTime) {
        this.taskList = taskList;
        this.startedBy = startedBy;
        this.executionMode = executionMode;
        this.startTime = startTime;
        this.autoComplete = taskList.isAutoComplete();
        this.unordered = taskList.isUnordered();
        Long end = taskList.endTimeMsec;
        // A run has an until time only when the list's end time is set and positive; zero or
        // negative means none.
        this.untilTime = end != null && end > 0 ? new Date(end) : null;
        Metaset metaset = taskList.doGetExecutionMetaset();
        // Copies the metaset's values, so later changes to the metaset don't alter this snapshot.
        this.beforeMetasetValues = metaset != null ? new HashMap<>(metaset.getValues()) : null;
    }

    void init(TaskList taskList) {
        this.taskList = taskList;
    }

    void addPendingTask(AbstractTask task, TaskState state) {
        TaskExecution execution = new TaskExecution(task, task.getWeight(), state);
        // Keyed by task name, so a second task of the same name replaces the first one's record.
        taskExecutions.put(task.getName(), execution);
    }

    /**
     * Points every task of the list at its part of this run. In a run of the whole ordered list
     * the first task, which is no other task's successor, is pending too.
     */
    void adjustTaskExecutions() {
        for (Task task : taskList.getTasks()) {
            ((AbstractTask) task).execution = taskExecutions.get(task.getName());
        }
        // Unordered runs, and runs not RUNNING, keep the states given when their records were
        // added.
        if (state == TaskListState.RUNNING && !unordered && taskList.execNode != null
                && taskList.execNode.task != null) {
            taskExecutions.get(taskList.execNode.task.getName()).setStates(TaskState.PENDING, TaskState.PENDING);
        }
    }

    public UUID getEID() {
        return eid;
    }

    public String getStartedBy() {
        return startedBy;
    }

    public ExecutionMode getExecutionMode() {
        return executionMode;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getUntilTime() {
        return untilTime;
    }

    public boolean isAutoComplete() {
        return autoComplete;
    }

    public boolean isUnordered() {
        return unordered;
    }

    public TaskListState getState() {
        return state;
    }

    void doSetState(TaskListState state) {
        this.state = state;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setFailed(String errorMessage, int errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public List<TaskExecution> getTaskExecutions() {
        return new ArrayList<>(taskExecutions.values());
    }

    TaskExecution getTaskExecution(String taskName) {
        return taskExecutions.get(taskName);
    }

    /**
     * The sum of the weights of the tasks completed so far, out of 100.
     */
    public double getTotalProgress() {
        // Only COMPLETED counts, not SKIPPED or CONDITIONAL: with weights 30, 30 and 40 and the
        // first two completed, progress is 60.
        return taskExecutions.values().stream()
                .filter(execution -> execution.getCompletionState() == TaskState.COMPLETED)
                .mapToDouble(TaskExecution::getWeight).sum();
    }

    Map<String, Object> doGetFacets() {
        // Returns the live map, for package code that fills it in place; getFacets gives callers a
        // copy.
        return facets;
    }

    public Map<String, Object> getFacets() {
        return new HashMap<>(facets);
    }

    void doSetFacets(Map<String, Object> values) {
        if (values != null) {
            facets.putAll(values);
        }
    }

    Map<String, Object> doGetBeforeMetasetValues() {
        return beforeMetasetValues;
    }

    Map<String, Object> doGetAfterMetasetValues() {
        return afterMetasetValues;
    }

    SchedulerCompletionEvent getCompletionEvent() {
        return completionEvent;
    }

    void setCompletionEvent(SchedulerCompletionEvent completionEvent) {
        this.completionEvent = completionEvent;
    }

    void doSetCompletionEvent(SchedulerCompletionEvent completionEvent) {
        this.completionEvent = completionEvent;
    }

    void resetCompletionEvent() {
        this.completionEvent = null;
    }

    /**
     * An execution matches when one of its tasks completed with facets matching the condition.
     */
    boolean matchesTaskCondition(SelectorExpression condition) {
        // Tests each task's facets whatever its completion state, and is true as soon as one
        // matches.
        return taskExecutions.values().stream().anyMatch(execution -> condition.matches(execution.getFacets()));
    }

    /**
     * The tasks of an unordered run that have not finished yet.
     */
    Set<String> resumeUnordered() {
        return taskExecutions.values().stream()
                .filter(execution -> !execution.isFinished())
                .map(TaskExecution::getTaskName)
                .collect(Collectors.toSet());
    }

    void complete(TaskListState state) {
        this.state = state;
        // Sets completed whatever state is passed, so a FAILED or INTERRUPTED end also counts as
        // completed and becomes purgeable in the store.
        this.completed = true;
        this.endTime = new Date();
        Metaset metaset = taskList != null ? taskList.doGetExecutionMetaset() : null;
        // The after snapshot is taken only while the run is linked to its list; after reset it
        // stays null.
        this.afterMetasetValues = metaset != null ? new HashMap<>(metaset.getValues()) : null;
        if (taskList != null) {
            // Hands the finished record to the list through updateExecution; with no linked list
            // nothing is handed over.
            taskList.updateExecution(this);
        }
    }

    /**
     * Ends a run that cannot go on: the tasks not finished are INTERRUPTED_INCOMPLETE.
     */
    void interruptCompletion(TaskList taskList) {
        // Relinks the list first, because a reset record has none and complete needs it for the
        // snapshot and the hand-over.
        this.taskList = taskList;
        taskExecutions.values().stream().filter(execution -> !execution.isFinished())
                .forEach(execution -> execution.setStates(TaskState.SKIPPED, TaskState.INTERRUPTED_INCOMPLETE));
        complete(TaskListState.INTERRUPTED);
    }

    void reset() {
        // Drops both transient links; init or interruptCompletion links a list again.
        completionEvent = null;
        taskList = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public TaskListExecution clone() {
        TaskListExecution copy = (TaskListExecution) super.clone();
        // Task records are cloned one by one so the copy's states can change apart from the
        // original; the metaset snapshots and the completion link are shared.
        copy.taskExecutions = new LinkedHashMap<>();
        taskExecutions.forEach((name, execution) -> copy.taskExecutions.put(name, execution.clone()));
        copy.facets = (HashMap<String, Object>) facets.clone();
        return copy;
    }

    @Override
    public String toString() {
        return eid + " " + state + " " + taskExecutions.values();
    }
}
