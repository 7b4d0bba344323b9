/*
 * Keeps the settings shared by task lists and tasks and starts their runs. Most setters follow one
 * order: update or validate the field, call a protected do* hook with the new value, then call
 * onUpdate(). Resumption states live in an int bitmask, one bit per TaskState ordinal.
 * prepareExecution runs the subclass's checks before it changes any run state, then builds the
 * execution record and marks the object running. The transient thread and end time hold only the
 * current run's state.
 */
package com.alvitra.sef.scheduler;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * What a task list and a task share: the task window (how long a task may wait for its
 * completion), the states a failed task may be resumed on, auto completion, tags, properties
 * (name = value), metadata, and the preparation of a run. Its JSON, like its XML, holds its fields
 * that are not transient (a task's list is not written again inside it).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class AbstractExecutableObject extends AbstractSchedulerObject implements ExecutableObject {
    /**
     * -1 means no task window. setTaskWindow stores any value of 0 or less as -1.
     */
    private Long taskWindow = -1L;
    private TimeUnit taskWindowUnit = TimeUnit.SECONDS;
    private int resumptionStates;
    /**
     * Bit n is set when resumption is enabled on the TaskState with ordinal n. 0 means no state is
     * resumable.
     */
    private boolean autoComplete;
    private List<String> tags = new ArrayList<>();
    private Map<String, String> properties = new LinkedHashMap<>();
    private String metadata;

    /**
     * Run state only. prepareExecution sets thread, and endTimeMsec drives getExpirationDate.
     */
    transient Thread thread;
    transient Long endTimeMsec;

    protected AbstractExecutableObject(String name, String author) {
        super(name, author);
    }

    /**
     * Copies the settings and tags but not thread or endTimeMsec, so the copy starts with no run
     * state.
     */
    protected AbstractExecutableObject(String name, AbstractExecutableObject other, String owner) {
        super(name, other, owner);
        copyFields(other);
        tags = new ArrayList<>(other.tags);
    }

    /**
     * A full copy that also carries the source's run thread and end time.
     */
    protected AbstractExecutableObject(AbstractExecutableObject other) {
        super(other);
        copyFields(other);
        tags = new ArrayList<>(other.tags);
        thread = other.thread;
        endTimeMsec = other.endTimeMsec;
    }

    /**
     * Properties go into a new map so the two objects do not share one. Tags are handled by each
     * caller, because update merges them differently.
     */
    private void copyFields(AbstractExecutableObject other) {
        taskWindow = other.taskWindow;
        taskWindowUnit = other.taskWindowUnit;
        resumptionStates = other.resumptionStates;
        autoComplete = other.autoComplete;
        properties = new LinkedHashMap<>(other.properties);
        metadata = other.metadata;
    }

    /**
     * The reserved tags stay as they are; the others are taken from the source.
     */
    protected void update(AbstractExecutableObject other) throws SchedulerException {
        // Example: if this has tags [R, a] with R reserved, and the source has [b], the result is
        // [R, b]. Kept reserved tags come first, followed by the source's unreserved tags in their
        // order. In this class isUnreservedTag is always true, so the source's tags replace all of
        // these.
        super.update(other);
        copyFields(other);
        List<String> updated = new ArrayList<>();
        tags.stream().filter(tag -> !isUnreservedTag(tag)).forEach(updated::add);
        other.tags.stream().filter(this::isUnreservedTag).forEach(updated::add);
        tags = updated;
    }

    //----------------------------------
    // Task window.
    //----------------------------------

    public Long getTaskWindow() {
        return taskWindow;
    }

    public synchronized void setTaskWindow(long taskWindow) {
        // Example: setTaskWindow(0) and setTaskWindow(-7) both store -1.
        this.taskWindow = taskWindow <= 0 ? -1L : taskWindow;
        // The hook receives the already normalized value, and the field is already set when it
        // runs.
        doSetTaskWindow(this.taskWindow);
        onUpdate();
    }

    protected void doSetTaskWindow(long taskWindow) {
        this.taskWindow = taskWindow;
    }

    public TimeUnit getTaskWindowUnit() {
        return taskWindowUnit;
    }

    public synchronized void setTaskWindowUnit(TimeUnit taskWindowUnit) throws SchedulerException {
        // A null unit is refused with code 6004, so getTaskWindowMsec always has a unit to convert
        // with.
        if (taskWindowUnit == null) {
            throw new SchedulerException(6004, "Task Window Unit is null.");
        }
        this.taskWindowUnit = taskWindowUnit;
        doSetTaskWindowUnit(taskWindowUnit);
        onUpdate();
    }

    protected void doSetTaskWindowUnit(TimeUnit taskWindowUnit) {
        this.taskWindowUnit = taskWindowUnit;
    }

    /**
     * The task window in milliseconds; 0 or less means no limit.
     */
    long getTaskWindowMsec() {
        // Example: a window of 5 in SECONDS gives 5000, and a stored -1 gives -1.
        return taskWindow != null && taskWindow > 0 ? taskWindowUnit.toMillis(taskWindow) : -1L;
    }

    //----------------------------------
    // Resumption: a task that ends in one of these states does not end the run.
    //----------------------------------

    public boolean isResumptionEnabledOn(TaskState state) {
        // Example: a state with ordinal 2 tests mask 1 << 2 = 4.
        return (resumptionStates & (1 << state.ordinal())) != 0;
    }

    public boolean isResumptionEnabledTotally() {
        // True only when the bits of all TaskState values are set.
        return resumptionStates == allStates();
    }

    public List<TaskState> listResumptionStates() {
        List<TaskState> result = new ArrayList<>();
        for (TaskState state : TaskState.values()) {
            if (isResumptionEnabledOn(state)) {
                result.add(state);
            }
        }
        return result;
    }

    public void enableResumptionOn(TaskState state) throws SchedulerException {
        // Runs before the mask changes, so a failing check leaves the states as they were.
        checkDisabled();
        // Narrowed to byte to match the do* hook signatures. The field is already updated when the
        // hook runs.
        byte ordinal = (byte) state.ordinal();
        resumptionStates |= 1 << ordinal;
        doEnableResumptionOn(ordinal);
        onUpdate();
    }

    public void enableResumptionTotally() throws SchedulerException {
        checkDisabled();
        resumptionStates = allStates();
        doEnableResumptionTotally();
        onUpdate();
    }

    public void disableResumptionOn(TaskState state) throws SchedulerException {
        checkDisabled();
        byte ordinal = (byte) state.ordinal();
        resumptionStates &= ~(1 << ordinal);
        doDisableResumptionOn(ordinal);
        onUpdate();
    }

    public void disableResumptionTotally() throws SchedulerException {
        checkDisabled();
        resumptionStates = 0;
        doDisableResumptionTotally();
        onUpdate();
    }

    protected void doEnableResumptionOn(byte taskState) {
        resumptionStates |= 1 << taskState;
    }

    protected void doEnableResumptionTotally() {
        resumptionStates = allStates();
    }

    protected void doDisableResumptionOn(byte taskState) {
        resumptionStates &= ~(1 << taskState);
    }

    protected void doDisableResumptionTotally() {
        resumptionStates = 0;
    }

    private static int allStates() {
        // Example: with 5 task states this is (1 << 5) - 1 = 31, the low five bits set.
        return (1 << TaskState.values().length) - 1;
    }

    //----------------------------------
    // Completion.
    //----------------------------------

    @Override
    public boolean isAutoComplete() {
        return autoComplete;
    }

    public void setAutoComplete(boolean autoComplete) {
        doSetAutoComplete(autoComplete);
        onUpdate();
    }

    protected void doSetAutoComplete(boolean autoComplete) {
        this.autoComplete = autoComplete;
    }

    /**
     * Completion comes from outside (a completion event) unless the object completes itself.
     */
    boolean isManuallyCompleted() {
        // Simply the inverse of autoComplete.
        return !autoComplete;
    }

    //----------------------------------
    // Tags.
    //----------------------------------

    @Override
    public List<String> listTags() {
        return new ArrayList<>(tags);
    }

    public synchronized void addTag(String tag) throws SchedulerException {
        // The name is checked first, then the reserved check runs if the subclass allows reserved
        // tags. A tag already present is skipped without onUpdate.
        SchedulerImpl.checkName(tag);
        if (canHaveReservedTags()) {
            checkReservedTag(tag);
        }
        if (!tags.contains(tag)) {
            doAddTag(tag);
            onUpdate();
        }
    }

    public synchronized void removeTag(String tag) {
        // Reserved tags stay. onUpdate fires only when a tag was actually removed.
        if (isUnreservedTag(tag) && tags.remove(tag)) {
            onUpdate();
        }
    }

    void doAddTag(String tag) {
        tags.add(tag);
    }

    /**
     * No-op hook. Subclasses that allow reserved tags throw here to refuse one.
     */
    protected void checkReservedTag(String tag) throws SchedulerException {
    }

    protected boolean canHaveReservedTags() {
        return false;
    }

    /**
     * Default: every tag is unreserved, so update and removeTag treat all tags alike.
     */
    protected boolean isUnreservedTag(String tag) {
        return true;
    }

    //----------------------------------
    // Properties and metadata.
    //----------------------------------

    /** The properties, name to value, in the order they were put. */
    public Map<String, String> getProperties() {
        // A copy in insertion order. Changing it does not affect the object.
        return new LinkedHashMap<>(properties);
    }

    public synchronized void setProperty(String name, String value) {
        properties.put(name, value);
        onUpdate();
    }

    public synchronized void removeProperty(String name) {
        // onUpdate fires only if remove returned a value, so a missing name does not trigger it.
        if (properties.remove(name) != null) {
            onUpdate();
        }
    }

    public String getMetadata() {
        return metadata;
    }

    public synchronized void setMetadata(String metadata) {
        this.metadata = metadata;
        onUpdate();
    }

    //----------------------------------
    // Execution.
    //----------------------------------

    /**
     * Checks that a run may start, then creates its execution record and marks the object
     * running. A failure after that leaves the object not running.
     */
    synchronized void prepareExecution(Metaset metaset, String session, ExecutionMode executionMode,
            Date startTime, Date untilTime) throws SchedulerException {
        // A null mode falls back to the subclass's direct mode.
        ExecutionMode mode = executionMode != null ? executionMode : getDirectMode();
        // All checks run before any state changes, so a failed check leaves the object as it was.
        checkEnabled();
        checkNotRunning();
        checkExecutionMode(mode);
        setExecutionMetaset(metaset);
        // Cleared so getExpirationDate returns null unless this run sets an end time again.
        endTimeMsec = null;
        setUntilTime(untilTime);
        // With no start time given, the run starts now.
        createExecutionInstance(session, mode, startTime != null ? startTime : new Date());
        setRunning();
        // Only a failure in initExecutionContext is rolled back to not running. The steps before
        // setRunning fail before the object is marked running.
        try {
            initExecutionContext();
        }
        catch (SchedulerException exception) {
            setNotRunning();
            throw exception;
        }
        // Records the calling thread, and only after the context was set up.
        setExecutionThread();
    }

    void setExecutionThread() {
        doSetThread(Thread.currentThread());
    }

    void doSetThread(Thread thread) {
        this.thread = thread;
    }

    Date getExpirationDate() {
        // Example: a null or 0 endTimeMsec gives null, so only a positive end time counts as an
        // expiration.
        return endTimeMsec != null && endTimeMsec > 0 ? new Date(endTimeMsec) : null;
    }

    protected abstract ExecutionMode getDirectMode();

    protected abstract void checkEnabled() throws SchedulerException;

    protected abstract void checkNotRunning() throws SchedulerException;

    protected abstract void checkExecutionMode(ExecutionMode executionMode) throws SchedulerException;

    protected abstract void setExecutionMetaset(Metaset executionMetaset) throws SchedulerException;

    protected abstract void setUntilTime(Date untilTime) throws SchedulerException;

    protected abstract void createExecutionInstance(String startedBy, ExecutionMode executionMode, Date startTime)
            throws SchedulerException;

    protected abstract void setRunning();

    protected abstract void setNotRunning();

    protected abstract void initExecutionContext() throws SchedulerException;

    protected abstract TaskListState executeDirect(ExecutionListener executionListener);

    protected abstract java.util.UUID getEID();

    @Override
    public String toString() {
        // Properties are left out when empty, and metadata when null.
        return super.toString() + ", autoComplete=" + autoComplete + ", taskWindow=" + taskWindow + " " + taskWindowUnit
                + (properties.isEmpty() ? "" : ", properties=" + properties) + (metadata == null ? "" : ", metadata=" + metadata);
    }
}
