/*
 * Runs a linked task list once, at a single start time, and tracks the job through the states
 * DISABLED, ENABLED and FINISHED. enable checks the task list, start time and execution metaset,
 * then doEnable creates a timer; when it fires, TimerTask starts a worker thread that calls
 * beforeTaskListExecution, executeTaskList and afterTaskListExecution, and that last step ends in
 * finish. taskTimer and taskThread are the shared run state, guarded by the job's monitor;
 * destroyTimer clears them so a run in flight skips the finishing steps. Each advisory can also
 * raise a mail event, filtered by the notify flag and the notify level.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.Trace;
import com.alvitra.lib.concurrent.FabricThread;
import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.lib.timer.AbstractFabricTimerTask;
import com.alvitra.lib.timer.FabricTimer;
import com.alvitra.lib.timer.FabricTimerException;
import com.alvitra.lib.timer.FabricTimerManager;
import com.alvitra.lib.utils.TimeWindow;
import com.alvitra.sef.enums.EventScope;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

abstract class AbstractJob extends AbstractSchedulerObject implements ScheduledJob {
    Date startTime;

    // No setter.
    JobState state = JobState.DISABLED;

    /**
     * Stored link to the task list; checkOnLoad resolves it back into the transient taskList field
     * after loading.
     */
    private UUID taskListId;

    transient TaskList taskList;

    private boolean notify;
    private NotifyLevel level = NotifyLevel.JOB;
    private String to;
    private String subject;
    private String body;
    private Metaset executionMetaset;

    /**
     * Set by doScheduleEvent and cleared by afterTaskListExecution or destroyTimer. The worker
     * tests it to tell whether the run was cancelled.
     */
    transient FabricTimer taskTimer;
    /**
     * Non-null while a worker thread runs. afterTaskListExecution does nothing when it is null, so
     * clearing it cancels the finishing steps.
     */
    transient FabricThread taskThread;

    private static final String TIMER_GROUP = "Scheduler";

    //----------------------------------
    // Construction.
    //----------------------------------

    AbstractJob(String name, String author) {
        super(name, author);
    }

    /**
     * Builds a new job from another one's settings. It starts DISABLED and takes no task list,
     * because a task list can belong to only one live job.
     */
    AbstractJob(String name, AbstractJob other, String owner) {
        super(name, other, owner);
        copyFields(other);
        state = JobState.DISABLED;
    }

    /**
     * Full copy that keeps state and the task-list link but not the timer or thread, so the copy
     * cannot cancel or finish the original's run.
     */
    AbstractJob(AbstractJob other) {
        super(other);
        copyFields(other);
        state = other.state;
        taskListId = other.taskListId;
        taskList = other.taskList;
    }

    protected abstract AbstractJob copy();

    //----------------------------------
    // Updating.
    //----------------------------------

    protected void update(AbstractJob other) throws SchedulerException {
        super.update(other);
        copyFields(other);
    }

    /**
     * Leaves out state, taskListId and taskList, so update() changes settings without touching the
     * lifecycle or the task-list link.
     */
    private void copyFields(AbstractJob other) {
        startTime = other.startTime;
        notify = other.notify;
        level = other.level;
        to = other.to;
        subject = other.subject;
        body = other.body;
        executionMetaset = other.executionMetaset;
    }

    //----------------------------------
    // Initialization/loading/checking.
    //----------------------------------

    @Override
    protected void init(SchedulerImpl scheduler) {
        super.init(scheduler);
        if (executionMetaset != null) {
            executionMetaset.init(scheduler);
        }
    }

    @Override
    protected boolean checkOnLoad(OldFormatVersion version) throws SchedulerException {
        boolean result = super.checkOnLoad(version);

        // Setting transient field 'taskList'.
        if (taskListId != null) {
            // Restores the back-reference from the task list to this job, which setTaskList
            // normally sets.
            taskList = scheduler.doGetTaskList(taskListId);
            if (taskList != null) {
                taskList.setJob(this);
            }
        }

        // Objects stored without a notify level default to JOB; returning true makes initOnLoad
        // write the fixed object back to storage.
        if (level == null) {
            level = NotifyLevel.JOB;
            result = true;
        }

        return result;
    }

    @Override
    protected void checkNameUniqueness(String name) throws SchedulerException {
        if (scheduler.existsJob(name)) {
            throw new SchedulerException(6115, "Job '" + name
                    + "' already exists.");
        }
    }

    //----------------------------------
    // Getters & setters.
    //----------------------------------

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public synchronized void setStartTime(Date startTime) throws SchedulerException {
        this.startTime = startTime;
    }

    Date getExecutionTime() {
        return startTime;
    }

    @Override
    public Date getNextExecutionTime() {
        // An available event is still in the future. With a future startTime this returns
        // startTime and getLastExecutionTime returns null; once startTime has passed, the two
        // swap.
        return isEventAvailable() ? startTime : null;
    }

    @Override
    public Date getLastExecutionTime() {
        return isEventAvailable() ? null : startTime;
    }

    @Override
    public JobState getState() {
        return state;
    }

    @Override
    public boolean isNotify() {
        return notify;
    }

    @Override
    public synchronized void setNotify(boolean notify) throws SchedulerException {
        this.notify = notify;
    }

    @Override
    public NotifyLevel getNotifyLevel() {
        return level;
    }

    @Override
    public synchronized void setNotifyLevel(NotifyLevel level) throws SchedulerException {
        this.level = level;
    }

    @Override
    public String getNotifyTo() {
        return to;
    }

    @Override
    public String getNotifyToResolved() {
        // Resolution errors are swallowed by getResolvedParameter, so callers get null instead of
        // an exception.
        return getResolvedParameter(() -> scheduler.resolveTo(to, null));
    }

    @Override
    public synchronized void setNotifyTo(String to) throws SchedulerException {
        this.to = to;
    }

    @Override
    public String getNotifySubject() {
        return subject;
    }

    @Override
    public String getNotifySubjectResolved() {
        return getResolvedParameter(() -> scheduler.resolveSubject(subject, null));
    }

    @Override
    public synchronized void setNotifySubject(String subject) throws SchedulerException {
        this.subject = subject;
    }

    @Override
    public String getNotifyBody() {
        return body;
    }

    @Override
    public String getNotifyBodyResolved() {
        return getResolvedParameter(() -> scheduler.resolveBody(body, null));
    }

    @Override
    public synchronized void setNotifyBody(String body) throws SchedulerException {
        this.body = body;
    }

    private String getResolvedParameter(Callable<String> caller) {
        try {
            return caller.call();
        }
        catch (Exception ignored) {
            return null;
        }
    }

    //----------------------------------
    // Enabling, disabling, destroying.
    //----------------------------------

    void enable() throws SchedulerException {
        // Enabling an already ENABLED job is a no-op; a FINISHED one is rejected first.
        checkNotFinished();

        if (state == JobState.DISABLED) {
            checkParameters();
            checkTaskListState();
            // A running task list cannot be scheduled again; the scheduled flag is set only after
            // every check passes.
            taskList.checkNotRunning();

            taskList.setScheduled();

            doEnable();
            raiseAdvisory(SchedulerAdvisoryType.JOB_ENABLED, false);
        }
    }

    /**
     * Re-enables a job that was ENABLED when stored. It returns false when the task list is still
     * running, in which case no timer is created and the job stays as it was.
     */
    boolean enableOnLoad() throws SchedulerException {
        try {
            checkTaskList();
            if (taskList.getState() == TaskListState.DISABLED) {
                throw new SchedulerException(6139, "Enabling Job ["
                        + getName() + "] failed. Cause: Associated " + taskList.getPrintName()
                        + " disabled.");
            }
            checkParameters();
        }
        catch (SchedulerException ex) {
            // A failed check leaves the job DISABLED in storage as well, and the exception still
            // reaches the caller.
            state = JobState.DISABLED;
            updateInStorage();
            throw ex;
        }

        taskList.setScheduled();

        if (taskList.isRunning()) {
            return false;
        }

        doEnable();
        return true;
    }

    private void checkTaskListState() throws SchedulerException {
        if (taskList != null && taskList.getState() == TaskListState.DISABLED) {
            throw new SchedulerException(6139, "Associated "
                    + taskList.getPrintName() + " disabled. Enable it first.");
        }
    }

    protected void checkParameters() throws SchedulerException {
        checkTaskList();
        checkStartTime();
        if (executionMetaset != null) {
            checkMetaset(executionMetaset);
        }
    }

    void checkTaskList() throws SchedulerException {
        if (taskList == null) {
            throw new SchedulerException(6004, "Task List is not set.");
        }
    }

    void checkStartTime() throws SchedulerException {
        if (startTime == null) {
            throw new SchedulerException(6004, "Start time is not set.");
        }
    }

    /**
     * If scheduling fails because the start time has passed or the timer could not start, the job
     * goes straight to FINISHED without running.
     */
    private void doEnable() {
        if (scheduleEvent()) {
            state = JobState.ENABLED;
            updateInStorage();
        }
        else {
            finish();
        }
    }

    boolean scheduleEvent() {
        return doScheduleEvent(startTime);
    }

    void disable() throws SchedulerException {
        checkNotFinished();
        disableWithoutCheck();
    }

    void disableWithoutCheck() throws SchedulerException {
        // Only an ENABLED job changes here; DISABLED and FINISHED jobs are left as they are.
        if (state == JobState.ENABLED) {
            state = JobState.DISABLED;
            doDisable();
        }
    }

    /**
     * Stops the pending timer and any running worker before clearing the task list's scheduled
     * flag. The advisory raised here sends no mail.
     */
    void doDisable() throws SchedulerException {
        destroyTimer();
        taskList.setScheduled(false);
        updateInStorage();
        raiseAdvisory(SchedulerAdvisoryType.JOB_DISABLED, false);
    }

    void destroy() {
        destroyTimer();
        scheduler = null;
    }

    /**
     * The thread is stopped and nulled before the timer, so afterTaskListExecution sees a null
     * taskThread and skips finish.
     */
    private void destroyTimer() {
        if (taskTimer != null) {
            if (taskThread != null) {
                taskThread.stop();
                taskThread = null;
            }
            taskTimer.stop();
            taskTimer = null;
        }
    }

    void onDrop() {
        if (taskList != null) {
            taskList.clearJob();
        }
    }

    //----------------------------------
    // Task List management.
    //----------------------------------

    @Override
    public UUID getTaskListOID() {
        return taskListId;
    }

    @Override
    public String getTaskListName() {
        return taskList != null ? taskList.getName() : null;
    }

    @Override
    public TaskList getTaskList() {
        return scheduler.doCopy(taskList, getOwner());
    }

    /**
     * Only allowed while DISABLED. Passing null unlinks the task list; passing the list already
     * linked to this job changes nothing.
     */
    void setTaskList(TaskList taskList) throws SchedulerException {
        checkDisabled();

        if (taskList == null) {
            clearTaskList();
        }
        else if (taskList.job != this) {
            if (taskList.job != null) {
                // A list held by a FINISHED job is taken over by unlinking it from that job; a
                // list held by a live job is refused.
                if (taskList.job.getState() == JobState.FINISHED) {
                    taskList.job.clearTaskList();
                }
                else {
                    throw new SchedulerException(6142, "Task List '"
                            + taskList.getName() + "' already set for another Job.");
                }
            }

            // doSetTaskList must run before setJob, because it first clears the old list's
            // back-reference through this.taskList.
            doSetTaskList(taskList, taskList.getOID());
            this.taskList.setJob(this);
        }
    }

    void clearTaskList() {
        doSetTaskList(null, null);
    }

    /**
     * Unlinks the previous task list's job reference before storing the new pair. Both arguments
     * are null when clearing.
     */
    private void doSetTaskList(TaskList taskList, UUID taskListId) {
        if (this.taskList != null) {
            this.taskList.clearJob();
        }
        this.taskList = taskList;
        this.taskListId = taskListId;
        updateInStorage();
    }

    //----------------------------------
    // Execution metaset management.
    //----------------------------------

    @Override
    public boolean hasExecutionMetaset() {
        return executionMetaset != null;
    }

    @Override
    public Metaset getExecutionMetaset() {
        return scheduler.doCopy(executionMetaset);
    }

    @Override
    public synchronized void setExecutionMetaset(Metaset metaset) throws SchedulerException {
        checkDisabled();

        if (metaset == null) {
            executionMetaset = null;
        }
        else {
            checkTaskList();
            checkMetaset(metaset);
            // Stores what scheduler.doCopy returns, not the caller's object.
            executionMetaset = scheduler.doCopy(metaset);
        }
    }

    private void checkMetaset(Metaset metaset) throws SchedulerException {
        // Requires taskList to be non-null; both callers run checkTaskList first.
        UUID metasetId = taskList.getMetasetOID();
        if (metasetId == null) {
            throw new SchedulerException(6004, "Metaset is not set for associated Task List.");
        }

        // The execution metaset is accepted only if its OID equals the metaset OID of the linked
        // task list.
        if (!metaset.getOID().equals(metasetId)) {
            throw new SchedulerException(6007,
                    "Execution Metaset does not match the Metaset of associated Task List.");
        }
    }

    //----------------------------------
    // Checking state.
    //----------------------------------

    @Override
    protected void checkDisabled() throws SchedulerException {
        // FINISHED is reported with code 6117 before ENABLED is reported with 6116.
        checkNotFinished();
        if (state != JobState.DISABLED) {
            throw new SchedulerException(6116, "Job '" + getName()
                    + "' is enabled and cannot be changed.");
        }
    }

    void checkNotFinished() throws SchedulerException {
        if (state == JobState.FINISHED) {
            throw new SchedulerException(6117, "Job '" + getName()
                    + "' is finished and cannot be changed.");
        }
    }

    //----------------------------------
    // Scheduling, starting.
    //----------------------------------

    boolean isEventAvailable() {
        // False when startTime is null or already before the current time.
        return startTime != null && !isExpired();
    }

    /**
     * Schedules a single event.
     *
     * @param startTime Event start time.
     * @return Schedule was made or not.
     */
    protected boolean doScheduleEvent(Date startTime) {
        // Re-checks availability, so a start time that passed between checks yields false and
        // doEnable finishes the job.
        if (!isEventAvailable()) {
            return false;
        }

        TimerTask task = new TimerTask();

        try {
            // The timer is named from the job name plus the start time in milliseconds, for
            // example "Nightly" at 5000 gives "Nightly5000".
            taskTimer = FabricTimerManager.getInstance().createTimer(TIMER_GROUP,
                    getName() + startTime.getTime(),
                    task,
                    1L,
                    1);
            taskTimer.start(startTime);
            return true;
        }
        catch (FabricTimerException ex) {
            Trace.logException(this, ex, true);
            Trace.logError(this, "Starting Job '" + getName() + "' failed.");
            return false;
        }
    }

    /**
     * Runs on the timer thread and only creates and starts a worker, so the task list executes off
     * the timer's thread.
     */
    class TimerTask extends AbstractFabricTimerTask {
        @Override
        public void execute(FabricTimer timer) {
            // Shares the job's monitor with afterTaskListExecution, so the worker cannot clear
            // taskThread before this block has assigned it.
            synchronized (AbstractJob.this) {
                if (taskTimer != null) {
                    taskThread = FabricThreadManager.getInstance().createThread(
                            "FSYS:Scheduler.Executor:Job_" + getName(),
                            "Executes a job.", () -> {
                        // A false result means preparation failed and afterTaskListExecution
                        // already ran, or the run was cancelled; in both cases setNotRunning is
                        // skipped.
                        if (beforeTaskListExecution()) {
                            try {
                                boolean completed = executeTaskList();
                                afterTaskListExecution(completed);
                            }
                            catch (SchedulerException ex) {
                                afterTaskListExecution(false);
                            }
                            // Called after either outcome of execution, so a failed run still
                            // frees the task list.
                            taskList.setNotRunning();
                        }
                    });
                    taskThread.start();
                }
            }
        }
    }

    /**
     * Invoked before Task List execution.
     *
     * @return TaskList is prepared for execution or not.
     */
    boolean beforeTaskListExecution() {
        // A null timer means destroyTimer cancelled the run, and nothing is prepared.
        if (taskTimer != null) {
            try {
                scheduler.prepareExecution(taskList,
                        executionMetaset,
                        getOwner(),
                        ExecutionMode.SCHEDULED,
                        getExecutionTime(),
                        null);
                raiseAdvisory(SchedulerAdvisoryType.JOB_EXECUTION_STARTED, true);
                return true;
            }
            catch (SchedulerException ex) {
                logError(ex, "Executing " + getPrintName() + " skipped.");
                raiseAdvisory(SchedulerAdvisoryType.JOB_EXECUTION_SKIPPED, true);
                // Marks the run as failed, which finishes the job even though the task list never
                // started.
                afterTaskListExecution(false);
            }
        }
        return false;
    }

    private boolean executeTaskList() throws SchedulerException {
        // Counts as success only when the task list ends in COMPLETED; a cancelled timer counts as
        // failure.
        return taskTimer != null && taskList.executeDirect(null) == TaskListState.COMPLETED;
    }

    /**
     * Invoked after Task List execution.
     *
     * @param success Execution is successful or not.
     */
    synchronized void afterTaskListExecution(boolean success) {
        // Clears the run state so that a later destroyTimer has nothing to stop, then always ends
        // the job with finish.
        if (taskThread != null) { // Skip if execution is cancelled by some way.
            taskTimer = null;
            taskThread = null;

            if (success) {
                raiseAdvisory(SchedulerAdvisoryType.JOB_EXECUTION_COMPLETED, true);
            }
            else {
                raiseAdvisory(SchedulerAdvisoryType.JOB_EXECUTION_FAILED, true);
            }
            finish();
        }
    }

    /**
     * Needs a non-null taskList. It is reached after a run or when scheduling fails.
     */
    void finish() {
        taskList.setScheduled(false);
        state = JobState.FINISHED;
        updateInStorage();
        raiseAdvisory(SchedulerAdvisoryType.JOB_FINISHED, false);
    }

    /**
     * Continues an interrupted run in a new worker without a timer; afterTaskListExecution still
     * clears the thread and finishes the job.
     */
    void resume() {
        taskThread = FabricThreadManager.getInstance().createThread("FSYS:Scheduler.Executor:Job_"
                + getName(), "Resumes a job.", () -> {
            try {
                logInfo("Last Execution was not completed. Trying to resume...");
                boolean completed = resumeTaskList();
                afterTaskListExecution(completed);
            }
            catch (SchedulerException ex) {
                afterTaskListExecution(false);
            }
            taskList.setNotRunning();
        });
        taskThread.start();
    }

    private boolean resumeTaskList() throws SchedulerException {
        return taskList.resume() == TaskListState.COMPLETED;
    }

    //----------------------------------
    // Matchers.
    //----------------------------------

    boolean isExpired() {
        return isExpired(startTime);
    }

    static boolean isExpired(Date startTime) {
        // Compared in milliseconds, so a start time equal to the current time is not yet expired.
        return startTime.getTime() < System.currentTimeMillis();
    }

    synchronized boolean matches(Date startTime) {
        return this.startTime.equals(startTime);
    }

    synchronized boolean matches(TimeWindow time) {
        return matches(time.getStartTime(), time.getEndTime());
    }

    boolean matches(Date from, Date to) {
        // Both bounds are inclusive and a null bound is open; for example, from = to = startTime
        // matches.
        return startTime != null &&
                (from == null || !startTime.before(from)) &&
                (to == null || !startTime.after(to));
    }

    //----------------------------------
    // Raising notifications.
    //----------------------------------

    protected void raiseAdvisory(SchedulerAdvisoryType type, boolean notify) {
        SchedulerAdvisory advisory = scheduler.raiseAdvisory(type,
                getName(),
                null,
                null,
                null,
                null,
                getEventScope());
        // The parameter shadows the notify field; mail is attempted only when it is true, and
        // raiseMailEvent then also checks the field.
        if (notify) {
            raiseMailEvent(advisory);
        }
    }

    protected void raiseAdvisory(SchedulerAdvisoryType type, Task task,
            TaskListExecution execution, Map<String, Object> parameters) {

        // Task-level advisories always try to send mail, subject to the notify flag and level.
        SchedulerAdvisory advisory = scheduler.raiseAdvisory(type,
                getName(),
                taskList.getName(),
                task != null ? task.getName() : null,
                execution,
                parameters,
                getEventScope());
        raiseMailEvent(advisory);
    }

    protected void raiseException(Throwable ex, Task task, TaskListExecution execution) {
        SchedulerAdvisory advisory = scheduler.raiseException(ex,
                getName(),
                taskList.getName(),
                task != null ? task.getName() : null,
                execution,
                getEventScope());
        raiseMailEvent(advisory);
    }

    private void raiseMailEvent(SchedulerAdvisory advisory) {
        // Both the notify flag and the level filter must pass before any mail event is raised.
        if (notify && matchNotifyLevel(advisory.getType())) {
            scheduler.raiseMailEvent(to, subject, body, advisory, getEventScope());
        }
    }

    private boolean matchNotifyLevel(SchedulerAdvisoryType type) {
        // Relies on the declaration order of SchedulerAdvisoryType: each level admits every type
        // declared up to and including its boundary constant, so TASK admits the most types and
        // JOB the fewest.
        switch (level) {
            case JOB:
                return type.ordinal() <= SchedulerAdvisoryType.JOB_EXECUTION_SKIPPED.ordinal();
            case TASKLIST:
                return type.ordinal() <= SchedulerAdvisoryType.TASKLIST_FAILED.ordinal();
            case TASK:
                return type.ordinal() <= SchedulerAdvisoryType.TASK_UNDO_DELAY_COMPLETED.ordinal();
            default:
                throw new RuntimeException("Invalid NotifyLevel!");
        }
    }

    //----------------------------------
    // Event scope.
    //----------------------------------

    private EventScope getEventScope() {
        // Dereferences taskList, so every advisory path here needs a linked task list.
        return taskList.getEventScope();
    }

    //----------------------------------
    // Storing.
    //----------------------------------

    @Override
    protected void doUpdateInStorage() {
        scheduler.doUpdate(this);
    }

    //----------------------------------
    // Displaying.
    //----------------------------------

    @Override
    public String toString() {
        return getName() + "("
                + super.toString()
                + "type=" + getType()
                + ", state=" + getState()
                + (taskList != null ? ", task list(" + taskList.getOID() + "))" : ")");
    }

    String getPrintName() {
        // For example "Nightly" prints as "Job [Nightly]".
        return getPrintName(getName());
    }

    static String getPrintName(String name) {
        return "Job " + toPrintName(name);
    }
}
