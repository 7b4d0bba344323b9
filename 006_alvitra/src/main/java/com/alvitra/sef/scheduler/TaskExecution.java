/*
 * Records one task's part in a run of a task list. It holds the task's name, weight and task
 * window, copied at creation, plus a run state and a completion state, the times the task started
 * and finished, its error and the facet values it reported. Code in the package changes it through
 * the do-prefixed setters and setStates, and readers get copies of its facets.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.sdo.CloneableDataObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One task's part of a task list run: the state of its execution and of its completion, when it
 * ran, the values its completion reported, and the error that failed it.
 */
public class TaskExecution extends CloneableDataObject {
    private final String taskName;
    private final double weight;
    private final Long taskWindow;
    private final java.util.concurrent.TimeUnit taskWindowUnit;
    private TaskState state;
    private TaskState completionState;
    private Date startTime;
    private Date endTime;
    private String errorMessage;
    private int errorCode;
    private HashMap<String, Object> facets = new HashMap<>();

    TaskExecution(AbstractTask task, double weight, TaskState state) {
        this.taskName = task.getName();
        this.weight = weight;
        this.taskWindow = task.getTaskWindow();
        this.taskWindowUnit = task.getTaskWindowUnit();
        this.state = state;
        // Both states start equal to the given state; the times stay null until a state change
        // sets them.
        this.completionState = state;
    }

    public String getTaskName() {
        return taskName;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * The task window the task ran with.
     */
    public Long getTaskWindow() {
        return taskWindow;
    }

    public java.util.concurrent.TimeUnit getTaskWindowUnit() {
        return taskWindowUnit;
    }

    public TaskState getState() {
        return state;
    }

    void doSetState(TaskState state) {
        this.state = state;
        if (state == TaskState.RUNNING) {
            // Each move to RUNNING sets the start time anew.
            startTime = new Date();
        }
    }

    public TaskState getCompletionState() {
        return completionState;
    }

    void doSetCompletionState(TaskState completionState) {
        this.completionState = completionState;
        if (isFinal(completionState)) {
            // Any final completion stamps the end time; a non-final one leaves it as it was.
            endTime = new Date();
        }
    }

    void setStates(TaskState state, TaskState completionState) {
        // Sets the run state first, then the completion, so a call that sets RUNNING and a final
        // completion stamps start before end.
        doSetState(state);
        doSetCompletionState(completionState);
    }

    /**
     * A completion that nothing changes any more.
     */
    static boolean isFinal(TaskState state) {
        return state == TaskState.COMPLETED || state == TaskState.FAILED || state == TaskState.SKIPPED
                || state == TaskState.CONDITIONAL || state == TaskState.EXPIRED_INCOMPLETE
                || state == TaskState.INTERRUPTED_INCOMPLETE;
    }

    boolean isFinished() {
        return isFinal(completionState);
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    void doSetError(String errorMessage, int errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public Map<String, Object> getFacets() {
        return new HashMap<>(facets);
    }

    void doSetFacets(Map<String, Object> values) {
        if (values != null) {
            // Merges: later values overwrite the same keys and earlier keys stay; null adds
            // nothing.
            facets.putAll(values);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public TaskExecution clone() {
        TaskExecution copy = (TaskExecution) super.clone();
        // The facet map is copied so the two records don't share it, but the values in it are
        // shared.
        copy.facets = (HashMap<String, Object>) facets.clone();
        return copy;
    }

    @Override
    public String toString() {
        return taskName + ": " + state + "/" + completionState + (errorMessage != null ? " (" + errorMessage + ")" : "");
    }
}
