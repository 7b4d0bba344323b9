/*
 * Holds one step of a task list's run and drives that step's work and completion. The stored part
 * is the link to the task it follows, an optional rule set, a weight and an undo delay; the
 * transient part is the owning list, the current TaskExecution, the undo flag and an attempt
 * counter, all tied to one run. The list calls doExecute, which runs the subclass's execute
 * through doExecutionPart and, for a manually completed task, then blocks in waitForCompletion
 * until the list hands over a completion event or the task window ends. The returned
 * ExecutionResult tells the list whether to go on or how the run ends. Running the task directly,
 * and most checks, are handed to the owning list, so init must bind the list before those methods
 * are used.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.lib.utils.Pair;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A step of a task list. It follows the task named by its after-task link (or Start), or the
 * branch of a rule set; when its turn comes it does its work, then completes by itself
 * (auto complete) or waits, at most its task window, for its completion event.
 */
public abstract class AbstractTask extends AbstractExecutableObject implements Task {
    /**
     * Oid of the task this one follows: START_TASK_OID when it follows Start, null when it has no
     * link; copyLinks remaps it for copies.
     */
    private UUID afterTaskId;
    /**
     * 0 means no weight of its own, so getWeight falls back to the list's normalized weight;
     * setWeight keeps it within 0 to 100.
     */
    private byte weight;
    private RuleSet ruleSet;
    /**
     * Milliseconds; setUndoDelay clamps it to 0 or more.
     */
    private long undoDelay;

    /**
     * Transient fields describe the current binding and run only; init or the copying constructor
     * sets them, and reset or disable clears the run part.
     */
    transient TaskList taskList;
    transient TaskExecution execution;
    /**
     * undo sets this flag while the run's thread reads it in doExecutionPart and
     * waitForCompletion, so it is volatile.
     */
    private transient volatile boolean undoRequested;
    /**
     * Counts calls of doExecutionPart since the last reset, so the first attempt of a run is 1,
     * the number undo(long) expects.
     */
    private transient int attempt;

    /**
     * Tells a run's listener about one step of this task.
     */
    interface ListenerHelper {
        void listen(ExecutionListener listener, Task task, TaskListExecution execution);
    }

    /**
     * What one run of the task tells the task list: null to go on, otherwise how the run ends.
     */
    static class ExecutionResult {
        /**
         * null means the task went well and the list goes on with its next task.
         */
        final CompletionState state;

        ExecutionResult(CompletionState state) {
            this.state = state;
        }
    }

    protected AbstractTask(String name, String owner) {
        super(name, owner);
    }

    /**
     * Takes only the weight and undo delay from the other task; the link, rule set, list and
     * execution start out empty.
     */
    protected AbstractTask(String name, AbstractTask other, String owner) {
        super(name, other, owner);
        weight = other.weight;
        undoDelay = other.undoDelay;
    }

    /**
     * Keeps the oid, the list and the execution, and clones the rule set so the copy's rules can
     * be relinked without touching the original's.
     */
    protected AbstractTask(AbstractTask other) {
        super(other);
        afterTaskId = other.afterTaskId;
        weight = other.weight;
        undoDelay = other.undoDelay;
        ruleSet = other.ruleSet != null ? other.ruleSet.clone() : null;
        taskList = other.taskList;
        execution = other.execution;
    }

    /**
     * A copy with the same oid.
     */
    abstract AbstractTask copy();

    /**
     * A new task like this one for another list; the map takes this task's oid to the new one.
     */
    AbstractTask copy(String owner, Map<UUID, UUID> taskIdMap) {
        // copy() keeps the oid and setOID then gives a new one. Recording old to new oid lets
        // copyLinks remap links once every task has been copied; a link to a task not yet in the
        // map would become null.
        AbstractTask copy = copy();
        copy.setOID();
        copy.doSetOwner(owner);
        copy.afterTaskId = afterTaskId;
        copy.ruleSet = ruleSet != null ? ruleSet.clone() : null;
        taskIdMap.put(getOID(), copy.getOID());
        return copy;
    }

    /**
     * Points the links of a task copied from the list at the copies of the tasks they named.
     */
    void copyLinks(TaskList from, Map<UUID, UUID> taskIdMap) {
        // The Start oid is shared by all lists, so it stays; any other oid is swapped for its
        // copy's, and becomes null if the map has no entry for it.
        if (afterTaskId != null && !isStartTask(afterTaskId)) {
            afterTaskId = taskIdMap.get(afterTaskId);
        }
        if (ruleSet != null) {
            // Each rule's target task is remapped through the same map.
            ruleSet.getRules().forEach(rule -> rule.setExecTaskId(taskIdMap.get(rule.getExecTaskOID())));
        }
    }

    void init(TaskList taskList) {
        this.taskList = taskList;
        // The scheduler part is set up only when the list already belongs to a scheduler.
        if (taskList.scheduler != null) {
            super.init(taskList.scheduler);
        }
        if (ruleSet != null) {
            // Binds the rule set to this task.
            ruleSet.init(this);
        }
    }

    void enable() throws SchedulerException {
        // Enabling fails with the SchedulerException that a subclass's checkParameters throws.
        checkParameters();
    }

    void disable() {
        // Dropping the execution makes getState report IDLE.
        execution = null;
    }

    protected void checkParameters() throws SchedulerException {
    }

    void reset() {
        // Also clears the undo flag and the attempt count, so a new run starts at attempt 1.
        execution = null;
        undoRequested = false;
        attempt = 0;
    }

    //----------------------------------
    // Names and links.
    //----------------------------------

    static boolean isStartTask(String name) {
        return START_TASK_NAME.equals(name);
    }

    static boolean isStartTask(UUID oid) {
        return START_TASK_OID.equals(oid);
    }

    static boolean isExceptionTask(String name) {
        return "Exception".equals(name);
    }

    static void checkRecursiveTransition(String taskName, String afterTaskName) throws SchedulerException {
        // Refuses only a task naming itself, compared exactly with equals.
        if (taskName.equals(afterTaskName)) {
            throw new SchedulerException(6147, "Task " + toPrintName(taskName) + " cannot follow itself.");
        }
    }

    String getFullName() {
        return Task.getFullName(taskList != null ? taskList.getName() : null, getName());
    }

    @Override
    public TaskList getTaskList() {
        return taskList;
    }

    @Override
    public UUID getAfterTaskOID() {
        return afterTaskId;
    }

    void setAfterTaskId(UUID afterTaskId) {
        this.afterTaskId = afterTaskId;
    }

    @Override
    public String getAfterTaskName() {
        // No link gives null; a link to Start gives the Start name; an oid the list no longer
        // holds also gives null.
        if (afterTaskId == null) {
            return null;
        }
        if (isStartTask(afterTaskId)) {
            return START_TASK_NAME;
        }
        Task task = taskList.getTask(afterTaskId);
        return task != null ? task.getName() : null;
    }

    @Override
    public void setAfterTask(String afterTaskName) throws SchedulerException {
        // The list must be disabled; the list itself performs the move, as it owns the order of
        // its tasks.
        taskList.checkDisabled();
        taskList.moveTask(getName(), afterTaskName);
    }

    @Override
    public Task getPrecedent() {
        return taskList.doGetTaskBefore(this);
    }

    @Override
    public Task getConsequent() {
        return taskList.doGetNextTaskAfter(this);
    }

    @Override
    public RuleSet getRuleSet() {
        return ruleSet;
    }

    boolean hasRuleSet() {
        return ruleSet != null;
    }

    void setRuleSet(RuleSet ruleSet) {
        // Replacing the rule set changes which task follows which, so the list's execution tree is
        // reset afterwards; passing null removes it.
        this.ruleSet = ruleSet;
        if (ruleSet != null) {
            ruleSet.init(this);
        }
        taskList.resetExecutionTree();
    }

    @Override
    public ExceptionTask getExceptionTask() {
        return taskList.getExceptionTask(getName());
    }

    @Override
    public int getOrder() {
        return taskList.getTaskOrder(getName());
    }

    @Override
    public List<String> listEventIds() {
        return Collections.emptyList();
    }

    //----------------------------------
    // Weight: the share of the run's progress this task stands for.
    //----------------------------------

    @Override
    public double getWeight() {
        // For example, a weight of 30 gives 30.0, while 0 gives the list's normalized weight.
        return weight > 0 ? weight : taskList.getNormalizedWeight();
    }

    int doGetWeight() {
        return weight;
    }

    @Override
    public void setWeight(byte weight) throws SchedulerException {
        checkDisabled();
        // A byte can hold -128 to 127, so this check refuses both negative values and 101 to 127.
        if (weight < 0 || weight > 100) {
            throw new SchedulerException(6007, "Weight must be from 0 to 100.");
        }
        this.weight = weight;
        onUpdate();
    }

    //----------------------------------
    // State.
    //----------------------------------

    @Override
    public TaskState getState() {
        // Checked in order: with no execution, IDLE; a finished execution gives its completion
        // state; work done but still waiting for its event gives WAITING_COMPLETION; otherwise the
        // execution state, such as RUNNING while execute is running.
        if (execution == null) {
            return TaskState.IDLE;
        }
        if (execution.isFinished()) {
            return execution.getCompletionState();
        }
        if (execution.getCompletionState() == TaskState.WAITING_COMPLETION
                && execution.getState() != TaskState.RUNNING) {
            return TaskState.WAITING_COMPLETION;
        }
        return execution.getState();
    }

    /**
     * The execution state once the task has run in this run, otherwise the given state.
     */
    TaskState getState(TaskState notRunState) {
        TaskState state = execution != null ? execution.getState() : null;
        // PENDING and IDLE count as not yet run, as does having no execution, and all three give
        // the passed-in state.
        return state == null || state == TaskState.PENDING || state == TaskState.IDLE ? notRunState : state;
    }

    @Override
    public TaskExecution getExecution() {
        // Callers get a clone, so they cannot change the run's record.
        return execution != null ? execution.clone() : null;
    }

    boolean isResumptionEnabled() {
        return execution != null && isResumptionEnabledOn(execution.getCompletionState());
    }

    /**
     * In an unordered run a task does its work once its completion event has come.
     */
    boolean needsExecution() {
        // Expects an execution to be set; WAITING_COMPLETION counts as needing work because the
        // event came before the work was done.
        TaskState state = execution.getState();
        return state == TaskState.PENDING || state == TaskState.IDLE || state == TaskState.WAITING_COMPLETION;
    }

    void checkRunning() throws SchedulerException {
        // Refuses when there is no execution, when it has finished, or when the list is not
        // running.
        if (execution == null || execution.isFinished() || !taskList.isRunning()) {
            throw new SchedulerException(6141, "Task " + toPrintName(this) + " is not running.");
        }
    }

    //----------------------------------
    // Running.
    //----------------------------------

    /**
     * The task's own work; an exception fails the task.
     */
    protected abstract void execute(Date startTime) throws Exception;

    ExecutionResult doExecute(Date startTime, ExecutionListener executionListener) {
        CompletionState state = doExecutionPart(startTime, executionListener);
        // A task that already ended with a state, or that completes by itself, returns at once;
        // only a manually completed task that went well goes on to wait.
        if (state != null || !isManuallyCompleted()) {
            return new ExecutionResult(state);
        }
        return new ExecutionResult(waitForCompletion(executionListener));
    }

    /**
     * Does the work and reports it: null when it went well, TASK_FAILED when it did not, and
     * TASK_UNDONE when an undo was asked for meanwhile.
     */
    CompletionState doExecutionPart(Date startTime, ExecutionListener executionListener) {
        // Counted before the work starts, so undo(long) given during the work matches this
        // attempt.
        attempt++;
        execution.doSetState(TaskState.RUNNING);
        taskList.logExecInfo("Task " + toPrintName(this) + " started.");
        listen(executionListener, ExecutionListener::onTaskExecutionStarted);
        try {
            execute(startTime);
        }
        catch (Exception exception) {
            execution.doSetState(TaskState.EXECUTION_EXCEPTION);
            execution.doSetCompletionState(TaskState.FAILED);
            // A SchedulerException keeps its own code; any other exception is recorded as 6151.
            execution.doSetError(exception.getMessage(), exception instanceof SchedulerException ?
                    ((SchedulerException) exception).getErrorCode() : 6151);
            taskList.logExecInfo("Task " + toPrintName(this) + " failed: " + exception.getMessage());
            // The list raises the exception first, then the failure advisory goes out, then the
            // task's exception task runs, all before TASK_FAILED returns.
            taskList.raiseException(exception, this, taskList.getExecution());
            onExecution(SchedulerAdvisoryType.TASK_EXECUTION_FAILED, executionListener,
                    ExecutionListener::onTaskExecutionFailed);
            taskList.executeExceptionTask(this, executionListener);
            return CompletionState.TASK_FAILED;
        }
        execution.doSetState(TaskState.EXECUTION_COMPLETED);
        listen(executionListener, ExecutionListener::onTaskExecutionCompleted);
        // An undo asked for during the work wins: no completion state is set and the list gets
        // TASK_UNDONE.
        if (undoRequested) {
            return CompletionState.TASK_UNDONE;
        }
        // Auto-completed tasks are marked COMPLETED here; manual ones stay open until their event.
        if (!isManuallyCompleted()) {
            execution.doSetCompletionState(TaskState.COMPLETED);
            taskList.logExecInfo("Task " + toPrintName(this) + " completed.");
        }
        return null;
    }

    /**
     * Waits for this task's completion event, at most the task window.
     */
    private CompletionState waitForCompletion(ExecutionListener executionListener) {
        onCompletionStarted(executionListener);
        try {
            // Waits at most the task window. A null event means none came, and the first value of
            // the pair tells why.
            Pair<CompletionState, SchedulerCompletionEvent> completion =
                    taskList.receiveCompletionEvent(getName(), getTaskWindowMsec());
            SchedulerCompletionEvent event = completion.second;
            if (event == null) {
                if (completion.first == CompletionState.TASKLIST_EXPIRED) {
                    // The whole list ran out of time, so both states become expired and the list's
                    // expiry is returned, not a task failure.
                    execution.setStates(TaskState.EXECUTION_EXPIRED, TaskState.EXPIRED_INCOMPLETE);
                    return CompletionState.TASKLIST_EXPIRED;
                }
                // With the list stopped, the task is marked interrupted rather than expired, and
                // no exception task runs.
                if (taskList.isInterrupted) {
                    // The list was stopped while the task waited.
                    execution.setStates(TaskState.EXECUTION_INTERRUPTED, TaskState.INTERRUPTED_INCOMPLETE);
                    listen(executionListener, ExecutionListener::onTaskInterruptedIncomplete);
                    return CompletionState.TASK_FAILED;
                }
                onCompletionExpired(executionListener, completion.first);
                return CompletionState.TASK_FAILED;
            }
            // undo calls the scheduler's completeTask for a waiting task; any event that comes
            // while an undo is asked for ends the wait as TASK_UNDONE.
            if (undoRequested) {
                return CompletionState.TASK_UNDONE;
            }
            // An event for the whole list stores its values as the list's facets and ends the run,
            // completed or failed, whatever this task's own state.
            if (event.isForTaskList()) {
                taskList.getExecution().doSetFacets(event.getValues());
                if (event.isFailed()) {
                    onCompletionFailed(executionListener, true, event.getValues());
                    return CompletionState.TASKLIST_FAILED;
                }
                onCompletionCompleted(executionListener, true, event.getValues());
                return CompletionState.TASKLIST_COMPLETED;
            }
            if (event.isOK()) {
                onCompletionCompleted(executionListener, true, event.getValues());
                return null;
            }
            // An expired event is handled like the task window running out; any other non-OK event
            // counts as a failure.
            if (event.isExpired()) {
                onCompletionExpired(executionListener, CompletionState.TASK_FAILED);
            }
            else {
                onCompletionFailed(executionListener, true, event.getValues());
            }
            return CompletionState.TASK_FAILED;
        }
        catch (SchedulerException exception) {
            // A SchedulerException while waiting is recorded on the execution and treated as an
            // interruption.
            execution.doSetError(exception.getMessage(), exception.getErrorCode());
            execution.setStates(TaskState.EXECUTION_INTERRUPTED, TaskState.INTERRUPTED_INCOMPLETE);
            listen(executionListener, ExecutionListener::onTaskInterruptedIncomplete);
            return CompletionState.TASK_FAILED;
        }
    }

    void onCompletionStarted(ExecutionListener executionListener) {
        execution.doSetCompletionState(TaskState.WAITING_COMPLETION);
        taskList.logExecInfo("Task " + toPrintName(this) + " waits for completion.");
        listen(executionListener, ExecutionListener::onTaskWaiting);
    }

    void onCompletionCompleted(ExecutionListener executionListener, boolean fromTask, Map<String, Object> values) {
        execution.doSetFacets(values);
        execution.doSetCompletionState(TaskState.COMPLETED);
        taskList.logExecInfo("Task " + toPrintName(this) + " completed.");
        listen(executionListener, ExecutionListener::onTaskCompleted);
    }

    void onCompletionFailed(ExecutionListener executionListener, boolean fromTask, Map<String, Object> values) {
        execution.doSetFacets(values);
        execution.doSetCompletionState(TaskState.FAILED);
        taskList.logExecInfo("Task " + toPrintName(this) + " failed.");
        onExecution(SchedulerAdvisoryType.TASK_EXECUTION_FAILED, executionListener, ExecutionListener::onTaskFailed);
        taskList.executeExceptionTask(this, executionListener);
    }

    void onCompletionExpired(ExecutionListener executionListener, CompletionState state) {
        // The execution state changes to EXECUTION_EXPIRED only if it is still RUNNING; otherwise
        // it keeps its state, such as EXECUTION_COMPLETED.
        execution.setStates(execution.getState() == TaskState.RUNNING ? TaskState.EXECUTION_EXPIRED :
                execution.getState(), TaskState.EXPIRED_INCOMPLETE);
        execution.doSetError("No completion within the task window.", 6151);
        taskList.logExecInfo("Task " + toPrintName(this) + " expired.");
        onExecution(SchedulerAdvisoryType.TASK_EXECUTION_FAILED, executionListener,
                ExecutionListener::onTaskExpiredIncomplete);
        // Like a failure, expiry runs the task's exception task.
        taskList.executeExceptionTask(this, executionListener);
    }

    void onTaskUndone(ExecutionListener executionListener) {
        taskList.logExecInfo("Task " + toPrintName(this) + " undone.");
        listen(executionListener, ExecutionListener::onTaskUndone);
    }

    /**
     * A null listener is skipped, so runs without a listener still log and raise advisories.
     */
    void listen(ExecutionListener executionListener, ListenerHelper listenerHelper) {
        if (executionListener != null) {
            listenerHelper.listen(executionListener, this, taskList.getExecution());
        }
    }

    void onExecution(SchedulerAdvisoryType advisoryType, ExecutionListener executionListener,
            ListenerHelper listenerHelper) {
        listen(executionListener, listenerHelper);
        // The advisory carries this execution's facets, or null when there is no execution.
        taskList.raiseAdvisory(advisoryType, this, taskList.getExecution(), execution != null ? execution.getFacets() : null);
    }

    //----------------------------------
    // Undo: the task runs again after its undo delay.
    //----------------------------------

    long getUndoDelay() {
        return undoDelay;
    }

    public void setUndoDelay(long undoDelayMsec) throws SchedulerException {
        checkDisabled();
        // For example, -5 is stored as 0.
        undoDelay = Math.max(0L, undoDelayMsec);
        onUpdate();
    }

    void resetUndo() {
        undoRequested = false;
        // Both states go back to PENDING so the task runs again, and an advisory reports that the
        // undo delay is over.
        execution.setStates(TaskState.PENDING, TaskState.PENDING);
        taskList.raiseAdvisory(SchedulerAdvisoryType.TASK_UNDO_DELAY_COMPLETED, this, taskList.getExecution(), null);
    }

    @Override
    public void undo() throws SchedulerException {
        // Undoes whichever attempt is current.
        undo(attempt);
    }

    /**
     * Asks for the given attempt of the running task (1 for its first) to be done again.
     */
    @Override
    public void undo(long seqNumber) throws SchedulerException {
        checkRunning();
        // A stale attempt number is refused, so an undo meant for an earlier attempt does not undo
        // a later one.
        if (seqNumber != attempt) {
            throw new SchedulerException(6141, "Task " + toPrintName(this) + " is not in attempt " + seqNumber + ".");
        }
        undoRequested = true;
        // A task waiting for its event gets a completion through the scheduler, so its wait ends
        // and sees the undo flag.
        if (execution.getCompletionState() == TaskState.WAITING_COMPLETION) {
            taskList.scheduler.completeTask(null, taskList.getName(), getName(), getOwner(), null, false, false);
        }
    }

    void stop() {
    }

    //----------------------------------
    // Delegated to the task list: a task runs as a one-task run of its list.
    //----------------------------------

    @Override
    protected ExecutionMode getDirectMode() {
        return ExecutionMode.TASK_DIRECT;
    }

    @Override
    protected void checkEnabled() throws SchedulerException {
        taskList.checkEnabled();
    }

    @Override
    protected void checkNotRunning() throws SchedulerException {
        taskList.checkNotRunning();
    }

    @Override
    protected void checkExecutionMode(ExecutionMode executionMode) throws SchedulerException {
        taskList.checkExecutionMode(executionMode);
    }

    @Override
    protected void setExecutionMetaset(Metaset executionMetaset) throws SchedulerException {
        taskList.setExecutionMetaset(executionMetaset);
    }

    @Override
    protected void setUntilTime(Date untilTime) throws SchedulerException {
        // The list's stored end time is cleared before the new until time is set.
        taskList.endTimeMsec = null;
        taskList.setUntilTime(untilTime);
    }

    @Override
    protected void createExecutionInstance(String startedBy, ExecutionMode executionMode, Date startTime)
            throws SchedulerException {
        taskList.doCreateExecutionInstance(startedBy, executionMode, startTime, this);
    }

    @Override
    protected void setRunning() {
        taskList.setRunning(true);
    }

    @Override
    protected void setNotRunning() {
        taskList.setNotRunning();
    }

    @Override
    protected void initExecutionContext() throws SchedulerException {
        taskList.initExecutionContext();
    }

    @Override
    void setExecutionThread() {
        taskList.setExecutionThread();
    }

    @Override
    protected java.util.UUID getEID() {
        return taskList.getEID();
    }

    @Override
    protected TaskListState executeDirect(ExecutionListener executionListener) {
        // The end time is computed from the list execution's start, not from this task's own
        // start.
        taskList.calculateEndTime(taskList.getExecution().getStartTime());
        CompletionState state = doExecute(new Date(), executionListener).state;
        // A task that went well or was undone ends the one-task run as completed; TASK_FAILED
        // becomes TASKLIST_FAILED; list states from an event or expiry pass through unchanged.
        if (state == null || state == CompletionState.TASK_UNDONE) {
            state = CompletionState.TASKLIST_COMPLETED;
        }
        else if (state == CompletionState.TASK_FAILED) {
            state = CompletionState.TASKLIST_FAILED;
        }
        return taskList.completeExecution(state, executionListener);
    }

    //----------------------------------
    // Object.
    //----------------------------------

    @Override
    protected void checkDisabled() throws SchedulerException {
        // A task not yet in a list skips the disabled check.
        if (taskList != null) {
            taskList.checkDisabled();
        }
    }

    @Override
    protected void checkNameUniqueness(String name) throws SchedulerException {
        if (taskList.existsTask(name)) {
            throw new SchedulerException(6146, "Task " + toPrintName(name) + " already exists.");
        }
    }

    @Override
    protected void doUpdateInStorage() {
        // A task is stored as part of its list, so the list stores itself; without a list nothing
        // is stored.
        if (taskList != null) {
            taskList.updateInStorage();
        }
    }

    @Override
    public String toString() {
        return getName() + "(" + getType() + ", state=" + getState() + ")";
    }
}
