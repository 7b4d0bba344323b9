/*
 * Holds a named list of tasks, links them into a state-transition graph and runs that graph as one
 * execution. Each regular task points to its predecessor through an after-task id, with a start
 * marker before the first task; a task may instead carry a rule set whose rules name conditional
 * successors. buildExecutionTree turns these links into an ExecNode tree, enable caches it, and
 * edits that add, move or remove tasks clear it. An execution is created from the tree with
 * pending and skipped tasks. doExecute then walks the tree node by node or, in unordered mode,
 * waits for completion events until every task has reported, all within an optional task-list
 * window. completeExecution maps the outcome to a TaskListState, raises advisories and releases
 * the per-execution receiver and dataspace provider.
 */
package com.alvitra.sef.scheduler;

import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.lib.numalloc.LongNumberAllocatorSimple;
import com.alvitra.lib.utils.Pair;
import com.alvitra.lib.utils.StringUtils;
import com.alvitra.runtime.mf.operation.scheduler.tasklist.DescribeTaskListOperation;
import com.alvitra.sdo.NamedObject;
import com.alvitra.sdo.rowset.RowMetaData;
import com.alvitra.sdo.rowset.RowSet;
import com.alvitra.sef.EventReceiver;
import com.alvitra.sef.dispatcher.DataspaceAccessorProviderForTaskList;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.utils.Utils;
import com.alvitra.slex.lang.AbstractDSLOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class TaskList extends AbstractExecutableObject implements ExecutableObject
{
    /**
     * Prefix of a reserved tag that names the model a task list was copied from. The copy
     * constructor adds it, and getBaseModel returns the text after the first '@'.
     */
    static final public String MODEL_TAG = "model@";
    /**
     * Prefix of the second reserved tag. isImportedFromModel tests for it, and disable refuses a
     * non-model list that carries it.
     */
    static final public String MODEL_IMPORT_TAG = "modelImport@";

    /**
     * A negative value means no retention interval, and setRetentionInterval stores every negative
     * input as -1. It is converted to milliseconds with its unit when an execution is registered
     * with the scheduler.
     */
    private Long retentionInterval = -1L;
    private TimeUnit retentionIntervalUnit = TimeUnit.SECONDS;
    /**
     * Pause before each task except the first in ordered execution. doExecute multiplies it by
     * 1000 before sleeping, so it counts seconds. setTaskDelay rejects negative values, and zero
     * means no pause.
     */
    private long taskDelay = 0L;
    /**
     * setEventScope accepts only OBSERVABLE and GLOBAL. The scope is passed to the scheduler with
     * every advisory and exception this list raises directly.
     */
    private EventScope eventScope = EventScope.GLOBAL;
    /**
     * Only the id links the list to its metaset across loads; checkOnLoad looks up the transient
     * metaset object again from it.
     */
    private UUID metasetId;
    transient Metaset metaset;
    /**
     * Regular tasks. Their order of execution comes from their after-task ids and rule sets, not
     * from their position in this list; list position matters only when several tasks match a
     * lookup and when old formats are chained on load.
     */
    private List<AbstractTask> tasks = new ArrayList<>();
    /**
     * Each entry is bound to the regular task with the same name; initTask sets that task as its
     * trigger.
     */
    private List<AbstractTask> exceptionTasks = new ArrayList<>();
    /**
     * Used by getExceptionTaskForExecution when the failing task has no exception task of its own.
     * checkTaskName refuses a second one.
     */
    private AbstractTask exceptionTask;    // Exception Task for Task List
    /**
     * A model list can never be enabled. A non-model copy of a model gets a MODEL_TAG that names
     * it.
     */
    private Boolean model = false;
    /**
     * In unordered mode tasks are not walked in chain order; the list waits for completion events
     * from any pending task. doEnable rejects this mode together with auto-complete.
     */
    private Boolean unordered = false;
    /**
     * When true, doExecute commits the dataspace accessor provider after a TASKLIST_COMPLETED
     * outcome and rolls it back after any other outcome.
     */
    private Boolean transacted = false;
    /**
     * Overall time limit of one execution, in taskListWindowUnit. Zero or a negative value means
     * the window is infinite.
     */
    private Long taskListWindow = -1L;
    private TimeUnit taskListWindowUnit = TimeUnit.SECONDS;

    /**
     * Volatile, so a state change made by the executing thread is seen by callers on other threads
     * that check isRunning or isDisabled.
     */
    private volatile TaskListState state = TaskListState.DISABLED;

    transient AbstractJob job;    // Job associated with this Task List
    /**
     * A scheduled list may only run in SCHEDULED mode, and checkExecutionMetaset lets it start
     * without an execution metaset.
     */
    transient boolean isScheduled;    // Flag indicating whether this Task List is scheduled
    /**
     * Used as the user when a source task list is looked up to copy a task, and passed to
     * scheduler.updateTaskList.
     */
    transient String currentUser;    // Current user name

    /**
     * Null means the tree is stale. getExecNode rebuilds it on demand, and doEnable stores a fresh
     * one.
     */
    transient ExecNode execNode;    // head of Execution tree, built from AfterTaskId and Rule fields of
        // Tasks
    transient List<AbstractTask> skippedTasks;    // Tasks that are skipped in the current Execution

    /**
     * Null outside a run; completeExecution clears it after the outcome is reported.
     */
    transient TaskListExecution execution;    // Context for the current Execution represented as
        // TaskListExecution
    transient Metaset executionMetaset;
    transient AbstractTask executedTask;    // Task that is currently executed
    /**
     * Set by stop, which can be called from a thread other than the executing one, and polled by
     * both execution loops.
     */
    transient volatile boolean isInterrupted;
    /**
     * True only while sleep is waiting. wakeUp interrupts the thread only in that case, so a stop
     * during a task wait ends through the interrupt flag and the closed receiver instead.
     */
    transient volatile boolean isSleeping;
    /**
     * Created per execution, and only for manually completed lists. destroyCompletionEventReceiver
     * and stop both close it.
     */
    transient EventReceiver completionEventReceiver;
    transient SchedulerCompletionEvent completionEvent;
    /**
     * Window length of the current execution in milliseconds; any value of zero or less means
     * infinite. calculateEndTime sets it, and clearExecutionTimes resets it to zero.
     */
    transient long taskListWindowMsec;
    /**
     * Milliseconds left until endTimeMsec, recomputed on each isTimeExpired call; -1 while the
     * window is infinite.
     */
    transient long remainingTimeMsec;
    /**
     * Supplies the numbers for generated "Task" names. init creates it, and the clone constructor
     * clones it instead of sharing it.
     */
    transient LongNumberAllocatorSimple taskNamesAllocator;
    /**
     * Created in initExecutionContext and closed and cleared in destroyExecutionContext, so it
     * exists only during an execution.
     */
    transient DataspaceAccessorProviderForTaskList dataspaceAccessorProvider;


    TaskList(String name, String owner)
    {
        super(name, owner);
        setCurrentUser(owner);
    }

    /**
     * Makes a named copy of another list, for example from a model. taskIdMap collects old-to-new
     * task ids while every task is copied. The links are remapped only afterwards, in a second
     * pass, because a link may point to a task that comes later in the list.
     */
    TaskList(String name, TaskList from, boolean model, String owner)
    {
        super(name, from, owner);
        setCurrentUser(owner);

        Map<UUID, UUID> taskIdMap = new HashMap<>();
        copyFields(from, taskCopier(tasks, owner, taskIdMap),
                   taskCopier(exceptionTasks, owner, taskIdMap));
        copyTaskLinks(from, tasks, taskIdMap);
        copyTaskLinks(from, exceptionTasks, taskIdMap);

        // When a model is copied into a non-model list, the copy is tagged with the model's name
        // and the model flag that copyFields took over is cleared. With model true the flag stays
        // set.
        if (from.isModel() && !model) {
            doAddTag(MODEL_TAG + from.getName());
            doSetModel(false);
        }

        // A named copy always starts disabled, whatever the source's state; the cached tree and
        // the other transient fields stay unset until enable or init.
        this.state = TaskListState.DISABLED;
    }

    /**
     * The returned consumer copies each task for the given owner with the shared id map and
     * appends the copy to the given target list.
     */
    private Consumer<AbstractTask> taskCopier(List<AbstractTask> tasks, String owner,
        Map<UUID, UUID> taskIdMap)
    {
        return task -> tasks.add(task.copy(owner, taskIdMap));
    }

    private void copyTaskLinks(TaskList from, List<AbstractTask> tasks, Map<UUID, UUID> taskIdMap)
    {
        tasks.forEach(task -> task.copyLinks(from, taskIdMap));
    }

    /**
     * Clone constructor. Unlike the named copy, it copies tasks without an id map and takes over
     * every transient execution field by reference: state, job, tree, current execution, receiver
     * and provider. Only the name allocator is cloned.
     */
    TaskList(TaskList from, String currentUser)
    {
        super(from);
        setCurrentUser(currentUser);
        copyFields(from, taskCopier(tasks), taskCopier(exceptionTasks));

        this.state = from.state;
        this.job = from.job;
        this.isScheduled = from.isScheduled;
        this.execNode = from.execNode;
        this.skippedTasks = from.skippedTasks;
        this.execution = from.execution;
        this.executionMetaset = from.executionMetaset;
        this.executedTask = from.executedTask;
        this.isInterrupted = from.isInterrupted;
        this.isSleeping = from.isSleeping;
        this.taskListWindowMsec = from.taskListWindowMsec;
        this.remainingTimeMsec = from.remainingTimeMsec;
        this.completionEventReceiver = from.completionEventReceiver;
        this.completionEvent = from.completionEvent;
        this.taskNamesAllocator = from.taskNamesAllocator != null ?
            from.taskNamesAllocator.clone() : null;
        this.dataspaceAccessorProvider = from.dataspaceAccessorProvider;
    }

    /**
     * Replaces this list's settings and tasks with copies taken from another list. The
     * duplicate-name check runs first, so a duplicate throws before anything is replaced.
     */
    protected void update(TaskList from) throws SchedulerException
    {
        super.update(from);
        checkTaskNamesUniqueness(from.tasks);
        copyFields(from, taskCopier(tasks), taskCopier(exceptionTasks));
    }

    /**
     * Throws 6146 at the first name seen twice. For example, the names A, B, A fail on the second
     * A. Only the list passed in is checked, and the regular tasks are the only ones passed.
     */
    private void checkTaskNamesUniqueness(List<AbstractTask> tasks) throws SchedulerException
    {
        Set<String> names = new HashSet<>();
        for (AbstractTask task : tasks) {
            if (names.contains(task.getName())) {
                throw new SchedulerException(6146,
                                             "Task " + toPrintName(task) + " already exists.");
            }
            names.add(task.getName());
        }
    }

    /**
     * Copies the plain settings, replaces both task collections through the given consumers, and
     * then rebinds every task to this list. The metaset object is taken over by reference. If the
     * source has no list-level exception task, the current one is left as it is.
     */
    private void copyFields(TaskList from, Consumer<AbstractTask> taskCopier,
        Consumer<AbstractTask> exceptionTaskCopier)
    {
        this.retentionInterval = from.retentionInterval;
        this.retentionIntervalUnit = from.retentionIntervalUnit;
        this.taskDelay = from.taskDelay;
        this.metasetId = from.metasetId;
        this.metaset = from.metaset;
        this.eventScope = from.eventScope;
        this.model = from.model;
        this.unordered = from.unordered;
        this.transacted = from.transacted;
        this.taskListWindow = from.taskListWindow;
        this.taskListWindowUnit = from.taskListWindowUnit;

        // Regular tasks are copied before exception tasks, and initTasks runs only after both, so
        // every task is bound to this list once the collections are complete.
        copyTasks(this.tasks, from.tasks, taskCopier);
        copyTasks(this.exceptionTasks, from.exceptionTasks, exceptionTaskCopier);

        if (from.exceptionTask != null) {
            this.exceptionTask = from.exceptionTask.copy();
        }

        initTasks();
    }

    private Consumer<AbstractTask> taskCopier(List<AbstractTask> tasks)
    {
        return task -> tasks.add(task.copy());
    }

    /**
     * The target is cleared first so repeated updates do not pile up tasks. A null source list
     * leaves the target empty.
     */
    private void copyTasks(List<AbstractTask> tasks, List<AbstractTask> fromTasks,
        Consumer<AbstractTask> taskCopier)
    {
        tasks.clear();
        CollectionUtils.emptyIfNull(fromTasks).forEach(taskCopier);
    }

    /**
     * Runs when the owning scheduler adopts this list. The allocator is new here, but
     * checkTaskName keeps drawing numbers until a generated name is unused, so existing TaskN
     * names are not duplicated.
     */
    protected void init(SchedulerImpl owner)
    {
        super.init(owner);
        initTasks();
        this.taskNamesAllocator = new LongNumberAllocatorSimple();
        setCurrentUser(getOwner());
    }

    /**
     * Binds every regular, per-task exception and list-level exception task to this list. It must
     * follow any replacement of the task collections.
     */
    private void initTasks()
    {
        tasks.forEach(task -> task.init(this));
        exceptionTasks.forEach(task -> task.init(this));

        if (exceptionTask != null) {
            exceptionTask.init(this);
        }
    }

    /**
     * Resolves the metaset object from its stored id before any format upgrade. Returns true if
     * either the base class or this class had to convert an old format.
     */
    protected boolean checkOnLoad(OldFormatVersion oldFormatVersion) throws SchedulerException
    {
        boolean result = super.checkOnLoad(oldFormatVersion);
        if (metasetId != null) {
            metaset = scheduler.getMetaset(metasetId);
        }
        result |= doCheckOnLoad(oldFormatVersion);
        return result;
    }

    /**
     * The upgrade steps cascade: each old format applies its own step and then every later one.
     * For example, FORMAT_2023_1 runs the 2023_1, 2023_2 and 2024_1 steps. Tasks are checked in
     * every case, and the result is true whenever an old format was given.
     */
    private boolean doCheckOnLoad(OldFormatVersion oldFormatVersion) throws SchedulerException
    {
        if (oldFormatVersion != null) {
            if (oldFormatVersion == OldFormatVersion.FORMAT_2022) {
                initForOldFormat2022();
                initForOldFormat2023_1();
                initForOldFormat2023_2();
                initForOldFormat2024_1();
            }
            else if (oldFormatVersion == OldFormatVersion.FORMAT_2023_1) {
                initForOldFormat2023_1();
                initForOldFormat2023_2();
                initForOldFormat2024_1();
            }
            else if (oldFormatVersion == OldFormatVersion.FORMAT_2023_2) {
                initForOldFormat2023_2();
                initForOldFormat2024_1();
            }
            else if (oldFormatVersion == OldFormatVersion.FORMAT_2024_1) {
                initForOldFormat2024_1();
            }
        }
        doCheckTasksOnLoad(tasks, oldFormatVersion);
        doCheckTasksOnLoad(exceptionTasks, oldFormatVersion);

        if (existsExceptionTask()) {
            this.exceptionTask.checkOnLoad(oldFormatVersion);
        }

        return oldFormatVersion != null;
    }

    /**
     * Lists stored in this format have their tasks chained in list order: the first after Start,
     * and each next one after the previous. For example, [A, B, C] gives Start -> A -> B -> C.
     */
    private void initForOldFormat2022()
    {
        UUID afterTaskOID = Task.START_TASK_OID;
        for (AbstractTask task : tasks) {
            task.setAfterTaskId(afterTaskOID);
            afterTaskOID = task.getOID();
        }
    }

    /**
     * Fills in fields absent from this format with their defaults; any exception tasks read for
     * the list are replaced by an empty list.
     */
    private void initForOldFormat2023_1()
    {
        this.eventScope = EventScope.GLOBAL;
        this.exceptionTasks = new ArrayList<>();
    }

    private void initForOldFormat2023_2()
    {
        this.model = false;
        this.unordered = false;
        this.taskListWindow = -1L;
        this.taskListWindowUnit = TimeUnit.SECONDS;
    }

    private void initForOldFormat2024_1()
    {
        this.transacted = false;
    }

    private void doCheckTasksOnLoad(List<AbstractTask> tasks, OldFormatVersion oldFormatVersion)
        throws SchedulerException
    {
        for (AbstractTask task : tasks) {
            task.checkOnLoad(oldFormatVersion);
        }
    }

    /**
     * Acts only on a disabled list, so enabling an enabled list does nothing. A model list is
     * refused with 6151. The tasks are enabled and the tree is built before the state changes, so
     * a failure leaves the state DISABLED and nothing is stored.
     */
    void enable() throws SchedulerException
    {
        if (this.state == TaskListState.DISABLED) {
            if (isModel()) {
                throw new SchedulerException(6151,
                                             "Model Task List cannot be enabled.");
            }

            doEnable();
            this.state = TaskListState.ENABLED;
            updateInStorage();
            raiseAdvisory(SchedulerAdvisoryType.TASKLIST_ENABLED, null, null);
        }
    }

    /**
     * On load the state comes from storage, so it is not checked here. On failure the list is
     * fully disabled, stored and announced before the exception propagates.
     */
    void enableOnLoad() throws SchedulerException
    {
        try {
            doEnable();
        }
        catch (SchedulerException exception) {
            doDisable();
            throw exception;
        }
    }

    /**
     * Checks the mode combination, then enables all tasks; if any task fails, every task is
     * disabled again before rethrowing. After that the tree is built, and skippedTasks receives
     * every regular task that is not in the root node's pendingTasks. In unordered mode the root
     * holds every task, so none are skipped.
     */
    private void doEnable() throws SchedulerException
    {
        checkAutocompleteUnordered();

        try {
            enableTasks();
        }
        catch (SchedulerException exception) {
            disableTasks();
            throw exception;
        }

        this.execNode = buildExecutionTree();
        this.skippedTasks = new LinkedList<>(this.tasks);
        this.skippedTasks.removeAll(this.execNode.pendingTasks);
    }

    private void enableTasks() throws SchedulerException
    {
        // An empty list is refused with 6137 before any weights are checked or tasks enabled.
        if (this.tasks.isEmpty()) {
            throw new SchedulerException(6137,
                                         "No Tasks are specified in " + getPrintName() + ".");
        }

        checkTaskWeights();

        doEnableTasks(this.tasks);
        doEnableTasks(this.exceptionTasks);
        if (existsExceptionTask()) {
            this.exceptionTask.enable();
        }
    }

    private void doEnableTasks(List<AbstractTask> tasks) throws SchedulerException
    {
        for (AbstractTask task : tasks) {
            task.enable();
        }
    }

    /**
     * Weights are all or nothing. Either every task has weight 0, or none has and their sum is
     * exactly 100. For example, 50 and 50 pass; 50 and 0 fail with 6007 naming the zero task; 40
     * and 50 fail on the sum.
     */
    private void checkTaskWeights() throws SchedulerException
    {
        List<String> noWeightTasks = tasks.stream()
            .filter(task -> task.doGetWeight() == 0)
            .map(Task::getName)
            .collect(Collectors.toList());

        if (!noWeightTasks.isEmpty()) {
            if (noWeightTasks.size() != tasks.size()) {
                throw new SchedulerException(6007,
                                             "Weight not set for Tasks: " + noWeightTasks + ".");
            }
        }
        else if (tasks.stream().mapToInt(AbstractTask::doGetWeight).sum() != 100) {
            throw new SchedulerException(6007,
                                         "Sum of Task weights not equal to 100.");
        }
    }

    double getNormalizedWeight()
    {
        return doGetNormalizedWeight(this.tasks.size());
    }

    /**
     * An even share of 100 per task; for example, 4 tasks give 25.0 each.
     */
    static double doGetNormalizedWeight(int tasksCount)
    {
        return 100.0 / tasksCount;
    }

    /**
     * Does nothing on a disabled list. Otherwise it refuses while the list runs (6140), while an
     * associated job is enabled (6116), and for a non-model list imported from a model (6151).
     * Tasks are disabled before the tree is cleared and the state is stored.
     */
    void disable() throws SchedulerException
    {
        if (this.state != TaskListState.DISABLED) {
            if (isRunning()) {
                throw new SchedulerException(6140,
                                             getPrintName() + " is running.");
            }

            if (this.job != null && this.job.getState() == JobState.ENABLED) {
                throw new SchedulerException(6116,
                                             "Associated Job " + toPrintName(job) + " is enabled. Disable it " +
                                             "first.");
            }

            if (!isModel() && isImportedFromModel()) {
                throw new SchedulerException(6151,
                                             "Task List imported from Model cannot be disabled.");
            }

            disableTasks();
            doDisable();
        }
    }

    private void disableTasks()
    {
        doDisableTasks(this.tasks);
        doDisableTasks(this.exceptionTasks);
        if (existsExceptionTask()) {
            this.exceptionTask.disable();
        }
    }

    private void doDisableTasks(List<AbstractTask> tasks)
    {
        for (AbstractTask task : tasks) {
            task.disable();
        }
    }

    /**
     * Clears the cached tree so the next enable rebuilds it, then stores DISABLED and raises
     * TASKLIST_DISABLED. This happens on the enableOnLoad failure path too.
     */
    private void doDisable()
    {
        resetExecutionTree();
        this.state = TaskListState.DISABLED;
        updateInStorage();
        raiseAdvisory(SchedulerAdvisoryType.TASKLIST_DISABLED, null, null);
    }

    /**
     * Tells an associated job to clear its task list when this list is dropped; without a job
     * nothing happens.
     */
    void onDrop()
    {
        if (this.job != null) {
            this.job.clearTaskList();
        }
    }

    void setJob(AbstractJob job)
    {
        this.job = job;
    }

    void clearJob()
    {
        setJob(null);
    }

    /**
     * Returns what scheduler.doCopy gives for the job, not the job held here.
     */
    public ScheduledJob getJob()
    {
        return scheduler.doCopy(this.job);
    }

    public boolean hasJob()
    {
        return this.job != null;
    }

    public String getJobName()
    {
        return this.job != null ? this.job.getName() : null;
    }

    /**
     * The check runs against the names of all task lists known to the scheduler; a clash throws
     * 6136.
     */
    protected void checkNameUniqueness(String name) throws SchedulerException
    {
        if (scheduler.existsTaskList(name)) {
            throw new SchedulerException(6136,
                                         getPrintName() + " already exists.");
        }
    }

    private void setCurrentUser(String currentUser)
    {
        this.currentUser = currentUser;
    }

    /**
     * Stores this object through the scheduler on behalf of the current user, which was set at
     * construction or init.
     */
    public void update() throws SchedulerException
    {
        scheduler.updateTaskList(this, currentUser);
    }

    public Long getTaskListWindow()
    {
        return this.taskListWindow;
    }

    /**
     * Not validated here; a value of zero or less makes the window infinite when an execution
     * starts.
     */
    public synchronized void setTaskListWindow(long taskListWindow)
    {
        this.taskListWindow = taskListWindow;
    }

    public TimeUnit getTaskListWindowUnit()
    {
        return this.taskListWindowUnit;
    }

    public void setTaskListWindowUnit(TimeUnit taskListWindowUnit) throws SchedulerException
    {
        // A null unit is refused with 6004, because getTaskListWindowMsec calls toMillis on it.
        if (taskListWindowUnit == null) {
            throw new SchedulerException(6004,
                                         "Task List Window Unit is null.");
        }

        this.taskListWindowUnit = taskListWindowUnit;
    }

    @Override
    public void setTaskWindowUnit(TimeUnit taskWindowUnit) throws SchedulerException
    {
        super.setTaskWindowUnit(taskWindowUnit);
    }

    @Override
    public void enableResumptionOn(TaskState taskState) throws SchedulerException
    {
        super.enableResumptionOn(taskState);
    }

    @Override
    public void enableResumptionTotally() throws SchedulerException
    {
        super.enableResumptionTotally();
    }

    @Override
    public void disableResumptionOn(TaskState taskState) throws SchedulerException
    {
        super.disableResumptionOn(taskState);
    }

    @Override
    public void disableResumptionTotally() throws SchedulerException
    {
        super.disableResumptionTotally();
    }

    /**
     * Hook that passes the task window to each regular task; exception tasks keep their own
     * values.
     */
    @Override
    protected void doSetTaskWindow(long taskWindow)
    {
        tasks.forEach(task -> task.doSetTaskWindow(taskWindow));
    }

    /**
     * Same propagation for the window unit, again to regular tasks only.
     */
    @Override
    protected void doSetTaskWindowUnit(TimeUnit taskWindowUnit)
    {
        tasks.forEach(task -> task.doSetTaskWindowUnit(taskWindowUnit));
    }

    /**
     * Propagates resumption on the given task state to every regular task; the hooks below do the
     * same for the other resumption settings.
     */
    @Override
    protected void doEnableResumptionOn(byte taskState)
    {
        tasks.forEach(task -> task.doEnableResumptionOn(taskState));
    }

    @Override
    protected void doEnableResumptionTotally()
    {
        tasks.forEach(AbstractTask::doEnableResumptionTotally);
    }

    @Override
    protected void doDisableResumptionOn(byte taskState)
    {
        tasks.forEach(task -> task.doDisableResumptionOn(taskState));
    }

    @Override
    protected void doDisableResumptionTotally()
    {
        tasks.forEach(AbstractTask::doDisableResumptionTotally);
    }

    public long getRetentionInterval()
    {
        return this.retentionInterval;
    }

    /**
     * Negative values are normalised; for example, -5 is stored as -1.
     */
    public synchronized void setRetentionInterval(long retentionInterval) throws SchedulerException
    {
        this.retentionInterval = retentionInterval < 0 ? -1 : retentionInterval;
    }

    public TimeUnit getRetentionIntervalUnit()
    {
        return this.retentionIntervalUnit;
    }

    public synchronized void setRetentionIntervalUnit(TimeUnit retentionIntervalUnit)
        throws SchedulerException
    {
        this.retentionIntervalUnit = retentionIntervalUnit;
    }

    /**
     * The conversion keeps the sign. For example, 2 MINUTES gives 120000, while the stored -1 with
     * SECONDS gives -1000.
     */
    private long getRetentionIntervalMsec()
    {
        return this.retentionIntervalUnit.toMillis(this.retentionInterval);
    }

    @Override
    public void setAutoComplete(boolean autoComplete)
    {
        super.setAutoComplete(autoComplete);
    }

    /**
     * Stores the flag on the list, then pushes it to every regular task. Tasks added later get it
     * from initTask.
     */
    @Override
    protected void doSetAutoComplete(boolean autoComplete)
    {
        super.doSetAutoComplete(autoComplete);
        tasks.forEach(task -> task.doSetAutoComplete(autoComplete));
    }

    public boolean isUnordered()
    {
        return this.unordered;
    }

    public synchronized void setUnordered(boolean unordered) throws SchedulerException
    {
        this.unordered = unordered;
    }

    /**
     * Auto-complete and unordered mode are mutually exclusive, but only doEnable checks this; the
     * setters accept either combination.
     */
    private void checkAutocompleteUnordered() throws SchedulerException
    {
        if (isUnordered() && isAutoComplete()) {
            throw new SchedulerException(6007,
                                         getPrintName() + " is Auto Complete and cannot be in Unordered mode.");
        }
    }

    public boolean isTransacted()
    {
        return this.transacted;
    }

    public synchronized void setTransacted(boolean transacted)
    {
        this.transacted = transacted;
    }

    public EventScope getEventScope()
    {
        return this.eventScope;
    }

    /**
     * Any scope other than OBSERVABLE or GLOBAL, including null, is refused with 6017.
     */
    public synchronized void setEventScope(EventScope eventScope) throws SchedulerException
    {
        if (eventScope != EventScope.OBSERVABLE && eventScope != EventScope.GLOBAL) {
            throw new SchedulerException(6017,
                                         getPrintName() + " cannot have " + eventScope + " event scope.");
        }

        this.eventScope = eventScope;
    }

    public Boolean isModel()
    {
        return model;
    }

    public synchronized void setModel()
    {
        doSetModel(true);
    }

    private void doSetModel(boolean model)
    {
        this.model = model;
    }

    /**
     * True if any tag starts with MODEL_TAG. "modelImport@x" does not match, because the character
     * after "model" is 'I', not '@'.
     */
    public boolean isCreatedFromModel()
    {
        return listTags().stream().anyMatch(this::isModelTag);
    }

    public boolean isImportedFromModel()
    {
        return listTags().stream().anyMatch(this::isModelImportTag);
    }

    /**
     * Takes the first reserved tag of either kind in listTags order and returns the text after its
     * first '@'. For example, "model@Base" gives "Base". With no reserved tag the result is null.
     */
    public String getBaseModel()
    {
        String modelTag = listTags().stream()
            .filter(this::isReservedTag)
            .findFirst().orElse(null);
        return modelTag != null ? modelTag.substring(modelTag.indexOf('@') + 1) : null;
    }

    /**
     * Rejects a user-supplied tag that starts with either reserved prefix, throwing 6047.
     */
    @Override
    protected void checkReservedTag(String tag) throws SchedulerException
    {
        doCheckReservedTag(tag, this::isModelTag, MODEL_TAG);
        doCheckReservedTag(tag, this::isModelImportTag, MODEL_IMPORT_TAG);
    }

    private void doCheckReservedTag(String tag, Predicate<String> predicate, String reservedWord)
        throws SchedulerException
    {
        if (predicate.test(tag)) {
            throw new SchedulerException(6047,
                                         "Word '" + tag + "' is reserved for system purposes.");
        }
    }

    @Override
    protected boolean canHaveReservedTags()
    {
        return true;
    }

    @Override
    protected boolean isUnreservedTag(String tag)
    {
        return !isReservedTag(tag);
    }

    protected boolean isReservedTag(String tag)
    {
        return isModelTag(tag) || isModelImportTag(tag);
    }

    /**
     * Plain prefix test; a null tag would throw, so callers pass tags from listTags or from the
     * user.
     */
    protected boolean isModelTag(String tag)
    {
        return tag.startsWith(MODEL_TAG);
    }

    protected boolean isModelImportTag(String tag)
    {
        return tag.startsWith(MODEL_IMPORT_TAG);
    }

    public ActionTask addActionTask(String taskName) throws SchedulerException
    {
        return addActionTask(taskName, null, null, getOwner(), null);
    }

    public ActionTask addActionTask(String taskName, String script) throws SchedulerException
    {
        return addActionTask(taskName, null, null, getOwner(), script);
    }

    public ActionTask addActionTask(String taskName, String sourceListName, String sourceTaskName)
        throws SchedulerException
    {
        return addActionTask(taskName, sourceListName, sourceTaskName, getOwner(), null);
    }

    /**
     * The cast makes the varargs array itself null, so initTask sets no script on the copied task.
     */
    public ActionTask addActionTask(String taskName, ActionTask source) throws SchedulerException
    {
        return (ActionTask) addTask(taskName, new ActionTask(taskName, source, getOwner()), (Object[]) null);
    }

    /**
     * When both source names are given, the task is copied from a task of the same type in another
     * list; otherwise a fresh task is created. The script goes in as the single extra parameter.
     */
    ActionTask addActionTask(String taskName, String sourceListName, String sourceTaskName,
        String owner, String script) throws SchedulerException
    {
        return (ActionTask) addTask(TaskType.ACTION, taskName, sourceListName, sourceTaskName, owner,
                                    script);
    }

    public EventTask addEventTask(String taskName) throws SchedulerException
    {
        return addEventTask(taskName, null, null);
    }

    public EventTask addEventTask(String taskName, String sourceListName, String sourceTaskName)
        throws SchedulerException
    {
        return addEventTask(taskName, sourceListName, sourceTaskName, getOwner());
    }

    public EventTask addEventTask(String taskName, EventTask source) throws SchedulerException
    {
        return (EventTask) addTask(taskName, new EventTask(taskName, source, getOwner()), (Object[]) null);
    }

    EventTask addEventTask(String taskName, String sourceListName, String sourceTaskName, String owner)
        throws SchedulerException
    {
        return (EventTask) addTask(TaskType.EVENT, taskName, sourceListName, sourceTaskName, owner);
    }

    public ExceptionTask addExceptionTask(String taskName, String script) throws SchedulerException
    {
        return addExceptionTask(taskName, null, null, getOwner(), script);
    }

    public ExceptionTask addExceptionTask(String taskName, String sourceListName, String sourceTaskName)
        throws SchedulerException
    {
        return addExceptionTask(taskName, sourceListName, sourceTaskName, getOwner(), null);
    }

    public ExceptionTask addExceptionTask(String taskName, ExceptionTask source) throws SchedulerException
    {
        return (ExceptionTask) addTask(taskName, new ExceptionTask(taskName, source, getOwner()), (Object[]) null);
    }

    ExceptionTask addExceptionTask(String taskName, String sourceListName, String sourceTaskName,
        String owner, String script) throws SchedulerException
    {
        // A null name becomes "Exception". That name is reserved for regular tasks in
        // checkTaskName.
        return (ExceptionTask) addTask(TaskType.EXCEPTION, taskName != null ? taskName : "Exception",
                                       sourceListName, sourceTaskName, owner, script);
    }

    /**
     * A name is validated only when non-empty; a null or empty name is replaced by a generated one
     * in checkTaskName.
     */
    private synchronized AbstractTask addTask(TaskType type, String taskName, String sourceListName,
        String sourceTaskName, String owner, Object... parameters)
        throws SchedulerException
    {
        if (!StringUtils.isEmpty(taskName)) {
            SchedulerImpl.validateName(taskName);
        }

        return addTask(taskName,
                       createTaskInstance(type, taskName, sourceListName, sourceTaskName, owner),
                       parameters);
    }

    /**
     * Order: the cached tree is dropped first, then the name check may assign a generated name,
     * then the task is initialised (including its trigger lookup), and only then is it added. A
     * failing check therefore leaves the task out of every collection.
     */
    private synchronized AbstractTask addTask(String taskName, AbstractTask task, Object... parameters)
        throws SchedulerException
    {
        resetExecutionTree();
        checkTaskName(task);
        initTask(task, parameters);
        doAddTask(task);
        return task;
    }

    /**
     * A list-level exception task replaces the single field. Per-task exception tasks go to
     * exceptionTasks, and every other type joins the regular tasks.
     */
    private void doAddTask(AbstractTask task)
    {
        if (task instanceof ExceptionTask) {
            if (((ExceptionTask) task).isForTaskList()) {
                this.exceptionTask = task;
            }
            else {
                this.exceptionTasks.add(task);
            }
        }
        else {
            this.tasks.add(task);
        }
    }

    private AbstractTask createTaskInstance(TaskType type, String taskName, String sourceListName,
        String sourceTaskName, String owner)
        throws SchedulerException
    {
        // Lookup errors: a missing list gives 6135, a missing task 6145, and a type mismatch 6144.
        // sourceList.getTask searches only that list's regular tasks.
        if (sourceListName != null && sourceTaskName != null) {
            TaskList sourceList = scheduler.getTaskList(sourceListName, this.currentUser);
            if (sourceList == null) {
                throw new SchedulerException(6135,
                                             "Task List " + toPrintName(sourceListName) + " does not exist.");
            }

            AbstractTask sourceTask = (AbstractTask) sourceList.getTask(sourceTaskName);
            if (sourceTask == null) {
                throw new SchedulerException(6145,
                                             "Task " + toPrintName(sourceTaskName) + " does not exist.");
            }
            if (sourceTask.getType() != type) {
                throw new SchedulerException(6144,
                                             "Task " + toPrintName(sourceTask.getFullName()) + " is not " +
                                             type + " Task.");
            }

            // This switch has no default, so a type outside these three falls through to the
            // fresh-task switch below, which throws 6007.
            switch (type) {
                case ACTION:
                    return new ActionTask(taskName, (ActionTask) sourceTask, owner);
                case EVENT:
                    return new EventTask(taskName, (EventTask) sourceTask, owner);
                case EXCEPTION:
                    return new ExceptionTask(taskName, (ExceptionTask) sourceTask, owner);
            }
        }

        switch (type) {
            case ACTION:
                return new ActionTask(taskName, owner);
            case EVENT:
                return new EventTask(taskName, owner);
            case EXCEPTION:
                return new ExceptionTask(taskName, owner);
            default:
                throw new SchedulerException(6007,
                                             "TaskType is invalid!");
        }
    }

    private void checkTaskName(AbstractTask task) throws SchedulerException
    {
        // A list-level exception task is unique per list, and a per-task one is unique per trigger
        // name; a clash gives 6146.
        if (task instanceof ExceptionTask) {
            if (((ExceptionTask) task).isForTaskList()) {
                if (existsExceptionTask()) {
                    throw new SchedulerException(6146,
                                                 "Exception for " + getPrintName() + " already exists.");
                }
            }
            else {
                if (existsExceptionTask(task.getName())) {
                    throw new SchedulerException(6146,
                                                 "Exception for Task " + toPrintName(task) +
                                                 " already exists.");
                }
            }
        }
        else {
            // A named regular task must be new, and neither "Start" nor "Exception" may be used,
            // since both are reserved (6047).
            if (!StringUtils.isEmpty(task.getName())) {
                if (existsTask(task.getName())) {
                    throw new SchedulerException(6146,
                                                 "Task " + toPrintName(task) + " already exists.");
                }

                if (AbstractTask.isStartTask(task.getName())) {
                    throw new SchedulerException(6047,
                                                 "Name 'Start' is reserved for system purposes.");
                }

                if (AbstractTask.isExceptionTask(task.getName())) {
                    throw new SchedulerException(6047,
                                                 "Name 'Exception' is reserved for system purposes.");
                }
            }
            else {
                // Draws numbers until the generated name is free. For example, if Task1 already
                // exists and the allocator yields 1, the loop draws again and may settle on Task2.
                do {
                    task.doSetName("Task" + this.taskNamesAllocator.getNumber());
                }
                while (existsTask(task.getName()));
            }
        }
    }

    private void initTask(AbstractTask task, Object... parameters) throws SchedulerException
    {
        if (task instanceof ExceptionTask) {
            ExceptionTask exceptionTask = (ExceptionTask) task;

            // The first extra parameter, when present and non-null, is the script; a null varargs
            // array skips this.
            if (parameters != null && parameters[0] != null) {
                exceptionTask.doSetScript((String) parameters[0]);
            }

            if (!exceptionTask.isForTaskList()) {
                // A per-task exception task shares its trigger's name. For example, an exception
                // task named "Load" attaches to the regular task "Load", and it throws 6145 if no
                // such task exists.
                AbstractTask triggerTask = getTaskWithCheck(task.getName());
                exceptionTask.setTriggerTask(triggerTask);
            }
        }
        else if (task instanceof ActionTask && parameters != null && parameters[0] != null) {
            ((ActionTask) task).doSetScript((String) parameters[0]);
        }

        // Binding comes after the type-specific setup; the list's auto-complete flag overrides
        // whatever the task had.
        task.init(this);
        task.doSetAutoComplete(isAutoComplete());
    }

    public ActionTask insertActionTask(String taskName, String afterTaskName)
        throws SchedulerException
    {
        // The new task goes between afterTaskName and that task's former successor; afterTaskName
        // may be "Start".
        return (ActionTask) insertTask(() -> addActionTask(taskName), afterTaskName);
    }

    public EventTask insertEventTask(String taskName, String afterTaskName)
        throws SchedulerException
    {
        return (EventTask) insertTask(() -> addEventTask(taskName), afterTaskName);
    }

    /**
     * The anchor and its current successor are resolved before the new task is added, so a bad
     * anchor fails with nothing added. Example: with Start -> A -> B, inserting N after A links N
     * after A and B after N, giving Start -> A -> N -> B.
     */
    private synchronized AbstractTask insertTask(TaskAdder<AbstractTask> taskAdder, String afterTaskName)
        throws SchedulerException
    {
        UUID afterTaskId = getAfterTaskId(afterTaskName);
        AbstractTask nextTask = (AbstractTask) getNextTaskAfter(afterTaskId);

        resetExecutionTree();
        AbstractTask newTask = taskAdder.get();
        newTask.setAfterTaskId(afterTaskId);

        if (nextTask != null) {
            nextTask.setAfterTaskId(newTask.getOID());
        }

        return newTask;
    }

    /**
     * Unlinks the task and splices it in after the new anchor. Example: Start -> A -> B -> C,
     * moving C after A gives Start -> A -> C -> B. Moving B after Start gives Start -> B -> A ->
     * C. Tasks with a rule set or targeted by a rule are refused, and an unchanged anchor changes
     * nothing.
     */
    public synchronized void moveTask(String taskName, String afterTaskName) throws SchedulerException
    {
        AbstractTask thisTask = getTaskWithCheck(taskName);
        UUID oldAfterTaskId = thisTask.getAfterTaskOID();
        UUID newAfterTaskId = getAfterTaskId(afterTaskName);

        AbstractTask.checkRecursiveTransition(taskName, afterTaskName);
        checkAbsenceRuleSet(thisTask, "Existing State Transition cannot be changed.");
        checkAbsenceRuleSetByExecTask(thisTask);

        if (!Utils.equalsNullSafe(oldAfterTaskId, newAfterTaskId)) {
            resetExecutionTree();

            AbstractTask nextTaskAfterNewAfterTask = (AbstractTask) getNextTaskAfter(newAfterTaskId);
            AbstractTask nextTaskAfterThisTask = (AbstractTask) getNextTaskAfter(thisTask.getOID());

            thisTask.setAfterTaskId(newAfterTaskId);
            if (nextTaskAfterNewAfterTask != null) {
                nextTaskAfterNewAfterTask.setAfterTaskId(thisTask.getOID());
            }
            if (nextTaskAfterThisTask != null) {
                nextTaskAfterThisTask.setAfterTaskId(oldAfterTaskId);
            }
        }
    }

    /**
     * "Start" maps to the start marker. Any other name must be an existing regular task without a
     * rule set, because a task's successors come from its rules when it has one. A null name gives
     * 6004.
     */
    UUID getAfterTaskId(String afterTaskName) throws SchedulerException
    {
        if (afterTaskName == null) {
            throw new SchedulerException(6004,
                                         "After Task name is null.");
        }

        UUID afterTaskId = Task.START_TASK_OID;
        if (!AbstractTask.isStartTask(afterTaskName)) {
            AbstractTask task = getTaskWithCheck(afterTaskName);
            checkAbsenceRuleSet(task, "It cannot be the starting node of new State Transition.");
            afterTaskId = task.getOID();
        }

        return afterTaskId;
    }

    /**
     * Unknown names are ignored. The successor is left without a predecessor rather than being
     * reconnected, the task's own rule set and any rule targeting it are removed, and so is its
     * per-task exception task.
     */
    public synchronized void removeTask(String taskName)
    {
        AbstractTask task = (AbstractTask) getTask(taskName);
        if (task != null) {
            resetExecutionTree();

            AbstractTask nextTask = (AbstractTask) getNextTaskAfter(task.getOID());
            if (nextTask != null) {
                nextTask.setAfterTaskId(null);
            }

            if (task.hasRuleSet()) {
                removeRuleSet(task.getRuleSet().getName());
            }

            removeRuleByExecTask(task.getOID());
            doRemoveTask(task);
        }
    }

    /**
     * Unlike removeTask, this refuses a task with a rule set and closes the gap. Example: Start ->
     * A -> B -> C, deleting B links C after A. If B had no predecessor but was a rule target, that
     * rule is redirected to C. With no successor, rules targeting B are removed.
     */
    public synchronized void deleteTask(String taskName) throws SchedulerException
    {
        AbstractTask task = (AbstractTask) getTask(taskName);
        if (task != null) {
            checkAbsenceRuleSet(task, "It cannot be removed.");

            resetExecutionTree();

            AbstractTask nextTask = (AbstractTask) getNextTaskAfter(task.getOID());
            if (nextTask != null) {
                UUID afterTaskId = task.getAfterTaskOID();
                if (afterTaskId != null) {
                    nextTask.setAfterTaskId(afterTaskId);
                }
                else {
                    RuleSet ruleSet = getRuleSetByExecTask(task.getOID());
                    if (ruleSet != null) {
                        Rule rule = ruleSet.getRuleByExecTask(task.getOID());
                        if (rule != null) {
                            nextTask.setAfterTaskId(null);
                            rule.setExecTaskId(nextTask.getOID());
                        }
                    }
                }
            }
            else {
                removeRuleByExecTask(task.getOID());
            }

            doRemoveTask(task);
        }
    }

    /**
     * The per-task exception task with the same name goes first, so no exception task is left
     * bound to a removed trigger.
     */
    private void doRemoveTask(AbstractTask task)
    {
        removeExceptionTask(task.getName());
        this.tasks.remove(task);
    }

    public synchronized void removeExceptionTask(String taskName)
    {
        ExceptionTask task = getExceptionTask(taskName);
        if (task != null) {
            this.exceptionTasks.remove(task);
        }
    }

    public synchronized void removeExceptionTask()
    {
        this.exceptionTask = null;
    }

    // Method for internal use
    synchronized void removeRuleByExecTask(UUID taskOID)
    {
        resetExecutionTree();
        // Only the first rule set that reports a removal is changed; the loop stops there.
        for (AbstractTask task : this.tasks) {
            RuleSet ruleSet = task.getRuleSet();
            if (ruleSet != null && ruleSet.removeRuleByExecTask(taskOID)) {
                break;
            }
        }
    }

    /**
     * A successor is any regular task whose after-task id equals the given id; a task without a
     * predecessor never matches.
     */
    public synchronized boolean existsNextTaskAfter(UUID taskOID)
    {
        return this.tasks.stream().anyMatch(task -> task.getAfterTaskOID() != null &&
                                                    task.getAfterTaskOID().equals(taskOID));
    }

    /**
     * If several tasks name the same predecessor, the first in list order is returned.
     */
    public synchronized Task getNextTaskAfter(UUID taskOID)
    {
        return this.tasks.stream()
            .filter(task -> task.getAfterTaskOID() != null && task.getAfterTaskOID().equals(taskOID))
            .findFirst().orElse(null);
    }

    /**
     * "Start" is translated to the start marker; an unknown name gives false.
     */
    public synchronized boolean existsNextTaskAfter(String taskName)
    {
        if (AbstractTask.isStartTask(taskName)) {
            return existsNextTaskAfter(Task.START_TASK_OID);
        }

        Task task = getTask(taskName);
        return task != null && existsNextTaskAfter(task.getOID());
    }

    public synchronized Task getNextTaskAfter(String taskName)
    {
        return AbstractTask.isStartTask(taskName) ?
               getNextTaskAfter(Task.START_TASK_OID) :
               doGetNextTaskAfter(getTask(taskName));
    }

    public Task getConsequentTask(String taskName)
    {
        return getNextTaskAfter(taskName);
    }

    Task doGetNextTaskAfter(Task task)
    {
        return task != null ? getNextTaskAfter(task.getOID()) : null;
    }

    /**
     * The task right after Start has no predecessor task, so the start marker is not counted as
     * one.
     */
    public synchronized boolean existsTaskBefore(String taskName)
    {
        if (AbstractTask.isStartTask(taskName)) {
            return false;
        }

        Task task = getTask(taskName);
        if (task != null) {
            UUID afterTaskId = task.getAfterTaskOID();
            return afterTaskId != null && !AbstractTask.isStartTask(afterTaskId);
        }

        return false;
    }

    public synchronized Task getTaskBefore(String taskName)
    {
        return AbstractTask.isStartTask(taskName) ?
               null :
               doGetTaskBefore(getTask(taskName));
    }

    public Task getPrecedentTask(String taskName)
    {
        return getTaskBefore(taskName);
    }

    /**
     * Returns the predecessor task, or null for an unknown task, a task without a predecessor, or
     * one placed right after Start.
     */
    Task doGetTaskBefore(Task task)
    {
        if (task != null) {
            UUID afterTaskId = task.getAfterTaskOID();
            if (afterTaskId != null && !AbstractTask.isStartTask(afterTaskId)) {
                return getTask(afterTaskId);
            }
        }

        return null;
    }

    /**
     * "Start" and the start marker always exist. Only regular tasks are searched; exception tasks
     * are not.
     */
    public boolean existsTask(String taskName)
    {
        return AbstractTask.isStartTask(taskName) || doExistsTask(this.tasks, taskName);
    }

    public boolean existsTask(UUID taskOID)
    {
        return AbstractTask.isStartTask(taskOID) || doExistsTask(this.tasks, taskOID);
    }

    public Task getTask(String taskName)
    {
        return doGetTask(this.tasks, taskName);
    }

    public Task getTask(UUID taskOID)
    {
        return doGetTask(this.tasks, taskOID);
    }

    public boolean existsExceptionTask()
    {
        return this.exceptionTask != null;
    }

    public ExceptionTask getExceptionTask()
    {
        return (ExceptionTask) this.exceptionTask;
    }

    public boolean existsExceptionTask(String taskName)
    {
        return doExistsTask(this.exceptionTasks, taskName);
    }

    public boolean existsExceptionTask(UUID taskOID)
    {
        return doExistsTask(this.exceptionTasks, taskOID);
    }

    public ExceptionTask getExceptionTask(String taskName)
    {
        return (ExceptionTask) doGetTask(this.exceptionTasks, taskName);
    }

    public ExceptionTask getExceptionTask(UUID taskOID)
    {
        return (ExceptionTask) doGetTask(this.exceptionTasks, taskOID);
    }

    private synchronized boolean doExistsTask(List<AbstractTask> tasks, String taskName)
    {
        return tasks.stream().anyMatch(task -> task.getName().equals(taskName));
    }

    private synchronized boolean doExistsTask(List<AbstractTask> tasks, UUID taskOID)
    {
        return tasks.stream().anyMatch(task -> task.getOID().equals(taskOID));
    }

    private synchronized AbstractTask doGetTask(List<AbstractTask> tasks, String taskName)
    {
        return tasks.stream()
            .filter(task -> task.getName().equals(taskName))
            .findFirst().orElse(null);
    }

    private synchronized AbstractTask doGetTask(List<AbstractTask> tasks, UUID taskOID)
    {
        return tasks.stream()
            .filter(task -> task.getOID().equals(taskOID))
            .findFirst().orElse(null);
    }

    /**
     * A missing task throws 6145 naming what was asked for; the UUID overload prints the id as
     * text.
     */
    AbstractTask getTaskWithCheck(String taskName) throws SchedulerException
    {
        return doGetTaskWithCheck(taskName, (AbstractTask) getTask(taskName));
    }

    AbstractTask getTaskWithCheck(UUID taskOID) throws SchedulerException
    {
        return doGetTaskWithCheck(taskOID.toString(), (AbstractTask) getTask(taskOID));
    }

    private static AbstractTask doGetTaskWithCheck(String id, AbstractTask task) throws SchedulerException
    {
        if (task == null) {
            throw new SchedulerException(6145,
                                         "Task " + toPrintName(id) + " does not exist.");
        }

        return task;
    }

    private static final Predicate<AbstractTask> REGULAR_TASK_FILTER = task -> task.getType() !=
                                                                               TaskType.EXCEPTION;
    private static final Predicate<AbstractTask> EXCEPTION_TASK_FILTER = task -> task.getType() ==
                                                                                 TaskType.EXCEPTION;
    private static final Predicate<AbstractTask> ALL_TASK_FILTER = task -> true;

    /**
     * Returns a snapshot, so changes to the returned list do not affect this task list.
     */
    public synchronized List<Task> getTasks()
    {
        return new ArrayList<>(this.tasks);
    }

    public List<String> listTasks()
    {
        return doListTasks(this.tasks);
    }

    /**
     * Also a snapshot, with each entry cast to ExceptionTask.
     */
    public synchronized List<ExceptionTask> getExceptionTasks()
    {
        return this.exceptionTasks.stream().map(ExceptionTask.class::cast).collect(Collectors.toList());
    }

    public List<String> listExceptionTasks()
    {
        return doListTasks(this.exceptionTasks);
    }

    private synchronized <T extends Task> List<String> doListTasks(List<T> tasks)
    {
        return tasks.stream()
            .map(NamedObject::getName)
            .collect(Collectors.toList());
    }

    public synchronized boolean hasTasks()
    {
        return !this.tasks.isEmpty();
    }

    public synchronized boolean hasExceptionTasks()
    {
        return !this.exceptionTasks.isEmpty();
    }

    public long getTaskDelay()
    {
        return this.taskDelay;
    }

    public synchronized void setTaskDelay(long taskDelay) throws SchedulerException
    {
        checkTaskDelay(taskDelay);
        this.taskDelay = taskDelay;
    }

    private static void checkTaskDelay(long taskDelay) throws SchedulerException
    {
        // Zero is allowed and means no pause, since doExecute sleeps only when the delay is
        // positive.
        if (taskDelay < 0) {
            throw new SchedulerException(6007,
                                         "Task delay must not be negative.");
        }
    }

    public UUID getMetasetOID()
    {
        return this.metasetId;
    }

    public synchronized String getMetasetName()
    {
        return this.metaset != null ? this.metaset.getName() : null;
    }

    /**
     * Null clears both the id and the object. Otherwise the metaset must exist (6153), and the
     * object and its id are set together.
     */
    public synchronized void setMetaset(String metasetName) throws SchedulerException
    {
        if (metasetName == null) {
            this.metasetId = null;
            this.metaset = null;
        }
        else {
            Metaset metaset = scheduler.getMetaset(metasetName);
            if (metaset == null) {
                throw new SchedulerException(6153,
                                             "Metaset '" + metasetName + "' does not exist.");
            }

            this.metaset = metaset;
            this.metasetId = metaset.getOID();
        }
    }

    boolean hasMetaset()
    {
        return this.metasetId != null;
    }

    public TaskListState getState()
    {
        return this.state;
    }

    private void setState(TaskListState state)
    {
        this.state = state;
    }

    public boolean isEnabled()
    {
        return !isDisabled();
    }

    /**
     * Any state other than DISABLED counts as enabled, including RUNNING, TASK_RUNNING and the
     * outcome states.
     */
    public boolean isDisabled()
    {
        return this.state == TaskListState.DISABLED;
    }

    void fillTaskStates(List<TaskState> result)
    {
        for (Task task : this.tasks) {
            result.add(task.getState());
        }
    }

    void setScheduled()
    {
        setScheduled(true);
    }
    
    public boolean isScheduled()
    {
        return isScheduled;
    }

    void setScheduled(boolean scheduled)
    {
        this.isScheduled = scheduled;
    }

    /**
     * One node per visited task. A task with a rule set gets one conditional child per rule and no
     * direct child; any other task gets its after-task successor as the direct child. pendingTasks
     * flattens every task below the node, so a whole subtree can be marked at once.
     */
    public static class ExecNode
    {
        AbstractTask task;
        List<AbstractTask> pendingTasks;    // All tasks that follow the node task in its
            // execution
        ExecNode nextNodeDirect;
        List<Pair<Rule, ExecNode>> nextNodesConditional;

        ExecNode(AbstractTask task)
        {
            this.task = task;
            this.pendingTasks = new LinkedList<>();
        }

        /**
         * Records the child's task as pending here. The child's own pending tasks are merged later
         * through addPendingNodes, after its subtree is built.
         */
        ExecNode createNextNode(AbstractTask execTask)
        {
            pendingTasks.add(execTask);
            return new ExecNode(execTask);
        }

        void addPendingNodes(ExecNode nextNode)
        {
            pendingTasks.addAll(nextNode.pendingTasks);
        }

        public Task getTask()
        {
            return task;
        }

        public List<Task> getPendingTasks()
        {
            return new ArrayList<>(this.pendingTasks);
        }

        public ExecNode getNextNodeDirect()
        {
            return nextNodeDirect;
        }

        /**
         * Null for a node whose task has no rule set; otherwise a copy of the pairs.
         */
        public List<Pair<Rule, ExecNode>> getNodesConditional()
        {
            return nextNodesConditional != null ? new ArrayList<>(nextNodesConditional) : null;
        }

        /**
         * Lists every path from this node to a leaf as (condition, task name) pairs; the condition
         * is null for the root and for direct steps. Example: A with rules r1 -> B and r2 -> C
         * gives [(null, A), (r1, B)] and [(null, A), (r2, C)].
         */
        public List<List<Pair<String, String>>> getAllExecChains()
        {
            List<List<Pair<String, String>>> result = new LinkedList<>();
            addNodeToExecChain(null, this, new LinkedList<>(), result);
            return result;
        }

        /**
         * Direct steps extend the same chain, while each conditional branch gets its own copy, so
         * sibling paths share no entries. A path that reaches a node without a task is dropped
         * without being added to the result.
         */
        private void addNodeToExecChain(Rule rule, ExecNode node, List<Pair<String, String>> chain,
            List<List<Pair<String, String>>> result)
        {
            if (node.task == null) {
                return;
            }

            chain.add(new Pair<>(rule != null ? rule.getCondition() : null, node.task.getName()));

            if (node.nextNodeDirect != null) {
                addNodeToExecChain(null, node.nextNodeDirect, chain, result);
            }
            else if (!Utils.isEmpty(node.nextNodesConditional)) {
                for (Pair<Rule, ExecNode> execEntry : node.nextNodesConditional) {
                    addNodeToExecChain(execEntry.first, execEntry.second, new LinkedList<>(chain), result);
                }
            }
            else {
                result.add(chain);
            }
        }

        /**
         * Dry run with the given metaset: follows the single branch whose condition matches. When
         * no condition or several conditions match, it appends a message entry and stops instead
         * of choosing.
         */
        public List<Pair<String, String>> testExecution(Metaset metaset) throws SchedulerException
        {
            LinkedList<Pair<String, String>> result = new LinkedList<>();
            addNodeToExecChain(null, this, metaset, result);
            return result;
        }

        private void addNodeToExecChain(Rule rule, ExecNode node, Metaset metaset,
            LinkedList<Pair<String, String>> result)
        {
            result.add(new Pair<>(rule != null ? rule.getCondition() : null, node.task.getName()));

            if (node.nextNodeDirect != null) {
                addNodeToExecChain(null, node.nextNodeDirect, metaset, result);
            }
            else if (!Utils.isEmpty(node.nextNodesConditional)) {
                LinkedList<Pair<Rule, ExecNode>> matchedNodes = node.nextNodesConditional.stream()
                    .filter(entry -> entry.first.matchesCondition(metaset))
                    .collect(Collectors.toCollection(LinkedList::new));

                if (matchedNodes.isEmpty()) {
                    result.add(new Pair<>(null, "No Condition matches Metaset or Completion event."));
                }
                else if (matchedNodes.size() > 1) {
                    result.add(new Pair<>(null, "Ambiguity: Multiple Conditions match Metaset or Completion event."));
                }
                else {
                    Pair<Rule, ExecNode> entry = matchedNodes.getFirst();
                    addNodeToExecChain(entry.first, entry.second, metaset, result);
                }
            }
        }

        /**
         * Applies the same state pair to this node's task and to every task below it.
         */
        void setState(TaskState state, TaskState completionState)
        {
            task.execution.setStates(state, completionState);
            pendingTasks.forEach(task -> task.execution.setStates(state, completionState));
        }
    }

    /**
     * A list with no task after Start is refused with 6162. In unordered mode the root's pending
     * set becomes every regular task, so doEnable finds nothing to skip.
     */
    public synchronized ExecNode buildExecutionTree() throws SchedulerException
    {
        AbstractTask firstTask = (AbstractTask) getNextTaskAfter(Task.START_TASK_OID);
        if (firstTask == null) {
            throw new SchedulerException(6162,
                                         "No Task defined after Start.");
        }

        ExecNode result = buildExecTree(firstTask);
        if (isUnordered()) {
            result.pendingTasks.clear();
            result.pendingTasks.addAll(tasks);
        }

        return result;
    }

    private ExecNode buildExecTree(AbstractTask firstTask)
    {
        if (firstTask == null) {
            return new ExecNode(null);
        }

        ExecNode result = new ExecNode(firstTask);
        addNodeToExecTree(result);
        return result;
    }

    /**
     * A rule set takes precedence: a task that has one never gets a direct child, even if another
     * task names it as predecessor. Each child's pending tasks are merged after its recursion.
     * Example: A -> B -> C gives C [], B [C] and A [B, C].
     */
    private void addNodeToExecTree(ExecNode node)
    {
        RuleSet ruleSet = node.task.getRuleSet();
        if (ruleSet != null) {
            node.nextNodesConditional = new LinkedList<>();
            for (Rule rule : ruleSet.getRules()) {
                ExecNode conditionalNode = node.createNextNode((AbstractTask) getTask(rule.getExecTaskOID()));
                node.nextNodesConditional.add(new Pair<>(rule, conditionalNode));
                addNodeToExecTree(conditionalNode);

                node.addPendingNodes(conditionalNode);
            }
        }
        else {
            AbstractTask nextTask = (AbstractTask) getNextTaskAfter(node.task.getOID());
            if (nextTask != null) {
                node.nextNodeDirect = node.createNextNode(nextTask);
                addNodeToExecTree(node.nextNodeDirect);

                node.addPendingNodes(node.nextNodeDirect);
            }
        }
    }

    /**
     * Must be called after any change to after-task links or rules, so the next read rebuilds the
     * tree.
     */
    void resetExecutionTree()
    {
        this.execNode = null;
    }

    public List<List<Pair<String, String>>> getAllExecChains() throws SchedulerException
    {
        ExecNode node = getExecNode();
        return node.getAllExecChains();
    }

    /**
     * Validates the metaset against this list's metaset before tracing the path it would take.
     */
    public List<Pair<String, String>> testExecution(Metaset metaset) throws SchedulerException
    {
        checkExecutionMetaset(metaset);
        ExecNode node = getExecNode();
        return node.testExecution(metaset);
    }

    private synchronized ExecNode getExecNode() throws SchedulerException
    {
        // A tree rebuilt here is returned but not stored in execNode.
        return this.execNode != null ? execNode : buildExecutionTree();
    }

    /**
     * Gives the 1-based position of the name in the first chain that contains it, or -1 if no
     * chain does or the tree cannot be built. Example: chains [A, B] and [A, C] give both B and C
     * position 2.
     */
    public int getTaskOrder(String taskName)
    {
        try {
            return doGetTaskOrder(getAllExecChains(), taskName);
        }
        catch (SchedulerException e) {
            return -1;
        }
    }

    /**
     * Columns "seq" and "name" of the rows built by getTaskOrderList.
     */
    private final static RowMetaData TASK_ORDER_LIST_DESCRIPTOR = AbstractDSLOperation.createResultDescriptor("seq", "name");
    private final static String DESCRIBE_TASKLIST = "describe tasklist";
    private final static String DESCRIBE_EXEC_COMMAND = "describe tasklist %s exec %s";
    /**
     * Marks where doResolveMetaset looks for a metaset key in a source string.
     */
    public static final String METASET_START = "$metaset:{";
    public static final String METASET_END = "}";

    /**
     * One (seq, name) row per regular task, sorted by position; tasks outside every chain come
     * first with -1.
     */
    public RowSet getTaskOrderList()
    {
        RowSet rowSet = new RowSet(TASK_ORDER_LIST_DESCRIPTOR);
        doGetTaskOrderList().forEach(pair -> AbstractDSLOperation.addValues(rowSet, pair.first, pair.second));
        return rowSet;
    }

    /**
     * With branches, several tasks can share a position; the sort is stable, so the one first in
     * list order wins.
     */
    public Task getTaskByOrder(int order)
    {
        Pair<Integer, String> result = doGetTaskOrderList().stream()
            .filter(pair -> pair.first == order)
            .findFirst().orElse(null);
        return result != null ? getTask(result.second) : null;
    }

    /**
     * If the tree cannot be built, getAllExecChains throws before anything is added, so the result
     * is empty.
     */
    private List<Pair<Integer, String>> doGetTaskOrderList()
    {
        List<Pair<Integer, String>> result = new ArrayList<>();

        try {
            List<List<Pair<String, String>>> execChains = getAllExecChains();
            listTasks().forEach(
                taskName -> result.add(new Pair<>(doGetTaskOrder(execChains, taskName), taskName)));
            result.sort(Comparator.comparing(o -> o.first));
        }
        catch (SchedulerException ignored) {
        }

        return result;
    }

    private int doGetTaskOrder(List<List<Pair<String, String>>> execChains, String taskName)
    {
        for (List<Pair<String, String>> chain : execChains) {
            int order = 1;
            for (Pair<String, String> node : chain) {
                if (node.second.equals(taskName)) {
                    return order;
                }
                order++;
            }
        }

        return -1;
    }

    protected ExecutionMode getDirectMode()
    {
        return ExecutionMode.TASKLIST_DIRECT;
    }

    protected void createExecutionInstance(String startedBy, ExecutionMode executionMode, Date startTime)
        throws SchedulerException
    {
        doCreateExecutionInstance(startedBy, executionMode, startTime, null);
    }

    /**
     * With taskToExecute, only that task is pending, all others are skipped, and the state is
     * TASK_RUNNING. Otherwise the tasks in the cached tree's pending set are PENDING, skippedTasks
     * are SKIPPED, and the state is RUNNING, so the tree doEnable built must be present. The
     * execution is then registered with the retention interval in milliseconds.
     */
    protected void doCreateExecutionInstance(String startedBy, ExecutionMode executionMode,
        Date startTime, AbstractTask taskToExecute) throws SchedulerException
    {
        this.execution = new TaskListExecution(this, startedBy, executionMode, startTime);

        if (taskToExecute != null) {
            this.execution.doSetState(TaskListState.TASK_RUNNING);

            tasks.forEach(task -> this.execution.addPendingTask(task, task.equals(taskToExecute) ?
                                                                     TaskState.PENDING :
                                                                     TaskState.SKIPPED));
        }
        else {
            this.execution.doSetState(TaskListState.RUNNING);

            execNode.pendingTasks.forEach(task -> this.execution.addPendingTask(task, TaskState.PENDING));
            skippedTasks.forEach(task -> this.execution.addPendingTask(task, TaskState.SKIPPED));
        }

        this.execution.adjustTaskExecutions();
        this.scheduler.addExecution(getOID(), this.execution, getRetentionIntervalMsec());
    }

    protected TaskListState executeDirect(ExecutionListener executionListener)
    {
        return doExecute(executionListener, false).second;
    }

    /**
     * Mutable state shared through the recursive walk: firstTime suppresses the delay before the
     * first task, and completionState starts as completed until a failing branch overwrites it.
     */
    static class ExecutionState
    {
        Boolean firstTime = true;
        CompletionState completionState = CompletionState.TASKLIST_COMPLETED;
    }

    /**
     * A resumed run skips the end-time calculation and the start advisory here, because resume has
     * already computed the end time. The walk is ordered or unordered according to the list's
     * mode. For a transacted list, a failed commit or rollback turns the outcome into
     * TASKLIST_TRANSACTED_FAIL.
     */
    private Pair<CompletionState, TaskListState> doExecute(ExecutionListener executionListener,
        boolean isResuming)
    {
        Date startTime = this.execution.getStartTime();
        // Clears an interrupt flag left over from an earlier stop so this run is not cut short at
        // once.
        setInterrupted(false);

        if (!isResuming) {
            calculateEndTime(startTime);
            startExecution(executionListener);
        }

        ExecutionState state = new ExecutionState();

        if (unordered) {
            doExecuteUnordered(executionListener, state, isResuming);
        }
        else {
            doExecute(this.execNode, executionListener, state);
        }

        if (transacted) {
            try {
                if (state.completionState == CompletionState.TASKLIST_COMPLETED) {
                    dataspaceAccessorProvider.commit();
                }
                else {
                    dataspaceAccessorProvider.rollback();
                }
            }
            catch (Exception exception) {
                logError(exception, "Committing transaction for " + getPrintName() + " failed.");
                state.completionState = CompletionState.TASKLIST_TRANSACTED_FAIL;
            }
        }

        TaskListState resultState = completeExecution(state.completionState, executionListener);
        return new Pair<>(state.completionState, resultState);
    }

    void startExecution(ExecutionListener executionListener)
    {
        logExecInfo("Execution started.");

        onExecution(SchedulerAdvisoryType.TASKLIST_EXECUTION_STARTED, null,
                    executionListener, ExecutionListener::onTaskListStarted);
    }

    /**
     * Recursive walk of the tree. When interrupted, the node and its subtree are skipped. The
     * delay runs before every task but the first, and an expired or interrupted sleep skips the
     * subtree. Conditional nodes continue only when exactly one rule matches.
     */
    private void doExecute(ExecNode node, ExecutionListener executionListener, ExecutionState state)
    {
        if (isInterrupted()) {
            node.setState(TaskState.SKIPPED, TaskState.SKIPPED);
            state.completionState = CompletionState.TASKLIST_INTERRUPTED;
        }
        else {
            if (!state.firstTime) {
                if (this.taskDelay > 0) {
                    // The delay counts seconds; for example, 5 becomes a 5000 ms sleep, shortened
                    // to the window's remainder.
                    CompletionState sleepState = sleep(this.taskDelay * 1000);
                    if (sleepState != null) {
                        state.completionState = sleepState;
                        node.setState(TaskState.SKIPPED, TaskState.SKIPPED);
                        return;
                    }
                }
            }
            else {
                state.firstTime = false;
            }

            AbstractTask.ExecutionResult taskResult = executeTask(node.task,
                                                     () -> node.task.doExecute(new Date(),
                                                                               executionListener));

            // A list-level completion, failure or expiry ends the walk and resolves the whole
            // subtree. A task failure ends it only when the task has resumption disabled;
            // otherwise the walk falls through to the successor branches below.
            CompletionState completionState = taskResult.state;
            if (completionState == CompletionState.TASKLIST_COMPLETED) {
                resolvePendingTask(node, TaskState.COMPLETED);
            }
            else if (completionState == CompletionState.TASKLIST_FAILED) {
                resolvePendingTask(node, TaskState.FAILED);
                state.completionState = CompletionState.TASKLIST_FAILED;
            }
            else if (completionState == CompletionState.TASKLIST_EXPIRED) {
                resolvePendingTask(node, TaskState.SKIPPED);
                state.completionState = CompletionState.TASKLIST_EXPIRED;
            }
            else if (completionState == CompletionState.TASK_FAILED && !node.task.isResumptionEnabled()) {
                resolvePendingTask(node, TaskState.SKIPPED);
                state.completionState = CompletionState.TASKLIST_FAILED;
            }
            else if (completionState == CompletionState.TASK_UNDONE) {
                // Waits the task's undo delay and retries the same node. firstTime is already
                // false, so the retry also waits taskDelay first.
                completionState = completeTaskUndo(node.task);
                if (completionState != null) {
                    state.completionState = completionState;
                    node.setState(TaskState.SKIPPED, TaskState.SKIPPED);
                    return;
                }

                doExecute(node, executionListener, state);
            }
            else if (node.nextNodeDirect != null) {
                doExecute(node.nextNodeDirect, executionListener, state);
            }
            else if (!Utils.isEmpty(node.nextNodesConditional)) {
                // Evaluate each Rule and select Task to execute
                LinkedList<Pair<Rule, ExecNode>> matchedNodes = new LinkedList<>();

                for (Pair<Rule, ExecNode> entry : node.nextNodesConditional) {
                    // Each rule is evaluated against the running execution. Branches that do not
                    // match are marked CONDITIONAL in full.
                    if (entry.first.matchesCondition()) {
                        matchedNodes.add(entry);
                    }
                    else {
                        entry.second.setState(TaskState.CONDITIONAL, TaskState.CONDITIONAL);
                    }
                }

                // No match records error 6163 on the node; several matches record 6164 and skip
                // every matching branch. Either way the list fails.
                if (matchedNodes.size() == 1) {
                    Pair<Rule, ExecNode> entry = matchedNodes.getFirst();
                    doExecute(entry.second, executionListener, state);
                }
                else {
                    if (matchedNodes.isEmpty()) {
                        onRuleSetError(node, "No Condition matches Metaset or Completion event.",
                                       6163,
                                       executionListener);
                    }
                    else if (matchedNodes.size() > 1) {
                        onRuleSetError(node, "Multiple Conditions match Metaset or Completion event.",
                                       6164,
                                       executionListener);

                        matchedNodes.forEach(entry -> entry.second.setState(TaskState.SKIPPED,
                                                                            TaskState.SKIPPED));
                    }

                    state.completionState = CompletionState.TASKLIST_FAILED;
                }
            }
        }
    }

    /**
     * A fresh run notifies every task and the listener that completion is awaited, then waits for
     * all tasks. A resumed run waits only for the tasks the stored execution reports as still
     * running. Task names are the map keys, and Collectors.toMap throws on a duplicate key, so
     * names must be unique.
     */
    private void doExecuteUnordered(ExecutionListener executionListener, ExecutionState state, boolean isResuming)
    {
        Map<String, AbstractTask> pendingTasks;
        if (!isResuming) {
            tasks.forEach(task -> task.onCompletionStarted(null));
            onCompletionStarted(executionListener);

            // Clone not-completed tasks from Task List to be able to iteratively remove them from
            // collection
            pendingTasks = tasks.stream().collect(Collectors.toMap(Task::getName, Function.identity()));
        }
        else {
            Set<String> runningTasks = execution.resumeUnordered();

            // Initialize pending tasks collection with tasks that are still running
            pendingTasks = tasks.stream().filter(task -> runningTasks.contains(task.getName()))
                .collect(Collectors.toMap(Task::getName, Function.identity()));
        }

        doExecuteUnordered(executionListener, state, pendingTasks);
    }

    /**
     * Loops until interrupted, until nothing is pending, or until a receive returns no event. A
     * list-level event resolves every pending task and ends the loop, an event for a task that is
     * not pending is ignored, and a failed or expired task ends the list as failed unless its
     * resumption is enabled. Tasks left over afterwards count as interrupted or expired.
     */
    private void doExecuteUnordered(ExecutionListener executionListener, ExecutionState state,
                                    Map<String, AbstractTask> pendingTasks)
    {
        try {
            while (!isInterrupted() && !pendingTasks.isEmpty()) {
                try {
                    // With a null task name, an event from any task is accepted; the wait is
                    // bounded by the window's remaining time.
                    Pair<CompletionState, SchedulerCompletionEvent> completion =
                        receiveCompletionEvent(null, remainingTimeMsec);
                    SchedulerCompletionEvent event = completion.second;
                    if (event != null) {
                        execution.setCompletionEvent(event);

                        if (event.isForTaskList()) {
                            if (event.isFailed()) {
                                resolvePendingTask(pendingTasks, TaskState.FAILED);
                                state.completionState = CompletionState.TASKLIST_FAILED;
                            }
                            else {
                                resolvePendingTask(pendingTasks, TaskState.COMPLETED);
                            }

                            execution.doSetFacets(event.getValues());
                            return;
                        }

                        // A task stops being pending once its event arrives; an undone task is put
                        // back further down.
                        AbstractTask task = pendingTasks.remove(event.getTaskName());
                        if (task == null) {    // Task is not pending, continue waiting
                            continue;
                        }

                        if (event.isOK()) {
                            if (task.execution.getCompletionState() != TaskState.COMPLETED) {
                                task.onCompletionCompleted(executionListener, false, event.getValues());
                            }

                            // Tasks that still need an execution part run it now; a failure
                            // without resumption skips all remaining tasks and fails the list.
                            if (task.needsExecution()) {
                                CompletionState completionState = executeTask(task,
                                    () -> task.doExecutionPart(new Date(), executionListener));

                                // Breaking on a failed undo or on TASKLIST_EXPIRED leaves tasks
                                // pending, and they are resolved as expired or interrupted below
                                // the loop.
                                boolean doBreak = false;
                                if (completionState == CompletionState.TASK_FAILED &&
                                    !task.isResumptionEnabled()) {
                                    resolvePendingTask(pendingTasks, TaskState.SKIPPED);
                                    state.completionState = CompletionState.TASKLIST_FAILED;
                                    return;
                                }
                                else if (completionState == CompletionState.TASK_UNDONE) {
                                    task.onTaskUndone(executionListener);
                                    pendingTasks.put(task.getName(), task);

                                    completionState = completeTaskUndo(task);
                                    if (completionState != null) {
                                        state.completionState = completionState;
                                        doBreak = true;
                                    }
                                }
                                else if (completionState == CompletionState.TASKLIST_EXPIRED) {
                                    doBreak = true;
                                }

                                if (doBreak) {
                                    break;
                                }
                            }
                        }
                        else {
                            if (event.isFailed() && task.execution.getCompletionState() != TaskState.FAILED) {
                                task.onCompletionFailed(executionListener, false, event.getValues());
                            }
                            else if (event.isExpired() &&
                                     task.execution.getCompletionState() != TaskState.EXPIRED_INCOMPLETE) {
                                task.onCompletionExpired(executionListener, completion.first);
                            }

                            if (task.needsExecution()) {
                                task.execution.doSetState(TaskState.SKIPPED);
                            }

                            if (!task.isResumptionEnabled()) {
                                resolvePendingTask(pendingTasks, TaskState.SKIPPED);
                                state.completionState = CompletionState.TASKLIST_FAILED;
                                return;
                            }
                        }
                    }
                    else {    // Expired or interrupted
                        break;
                    }
                }
                catch (SchedulerException exception) {
                    logError(exception, "Waiting for Completion Event interrupted.");
                    // Treated like a stop: the loop ends and the pending tasks are marked
                    // INTERRUPTED_INCOMPLETE.
                    isInterrupted = true;
                }
                finally {
                    // Cleared after every event, since receiveCompletionEvent returns a stored
                    // event before waiting and would otherwise handle the same one again.
                    execution.resetCompletionEvent();
                }
            }
        }
        finally {
            execution.resetCompletionEvent();
        }

        if (isInterrupted()) {
            resolvePendingTask(pendingTasks, TaskState.INTERRUPTED_INCOMPLETE);
            state.completionState = CompletionState.TASKLIST_INTERRUPTED;
        }
        else if (!pendingTasks.isEmpty()) {
            resolvePendingTask(pendingTasks, TaskState.EXPIRED_INCOMPLETE);
            state.completionState = CompletionState.TASKLIST_EXPIRED;
        }
    }

    /**
     * Maps the outcome to a list state and completes the execution. For every mode except
     * TASK_DIRECT it raises the matching advisory, then clears all per-execution fields, closes
     * the receiver and provider, and sets the state back to ENABLED. The returned value reports
     * the outcome.
     */
    TaskListState completeExecution(CompletionState completionState, ExecutionListener executionListener)
    {
        TaskListState listState = convertCompletionState(completionState);

        this.execution.complete(listState);
        logExecInfo("Execution completed (State: " + listState + ").");

        // A single-task run raises no list-level outcome advisory.
        if (this.execution.getExecutionMode() != ExecutionMode.TASK_DIRECT) {
            if (completionState == CompletionState.TASKLIST_COMPLETED) {
                onExecution(SchedulerAdvisoryType.TASKLIST_EXECUTION_COMPLETED,
                            this.execution.doGetFacets(), executionListener,
                            ExecutionListener::onTaskListCompleted);
            }
            else if (completionState == CompletionState.TASKLIST_FAILED ||
                     completionState == CompletionState.TASKLIST_TRANSACTED_FAIL) {
                onExecution(SchedulerAdvisoryType.TASKLIST_EXECUTION_FAILED,
                            this.execution.doGetFacets(), executionListener,
                            ExecutionListener::onTaskListFailed);
            }
            else if (completionState == CompletionState.TASKLIST_EXPIRED) {
                onExecution(SchedulerAdvisoryType.TASKLIST_EXECUTION_EXPIRED,
                            this.execution.doGetFacets(), executionListener,
                            ExecutionListener::onTaskListExpired);
            }
            else if (completionState == CompletionState.TASKLIST_INTERRUPTED) {
                onExecution(SchedulerAdvisoryType.TASKLIST_EXECUTION_INTERRUPTED,
                            this.execution.doGetFacets(), executionListener,
                            ExecutionListener::onTaskListInterrupted);
            }
        }

        // The fields are cleared only after the advisories, because onExecution reads
        // this.execution.
        this.execution.reset();
        this.execution = null;
        this.executionMetaset = null;
        this.executedTask = null;
        this.completionEvent = null;

        clearExecutionTimes();

        destroyExecutionContext();

        doSetThread(null);
        setNotRunning();
        return listState;
    }

    /**
     * Resetting endTimeMsec makes an untilTime apply to one execution only; the next
     * calculateEndTime derives the end from the window setting again.
     */
    private void clearExecutionTimes()
    {
        this.endTimeMsec = null;
        this.taskListWindowMsec = 0L;
        this.remainingTimeMsec = 0L;
    }

    private static TaskListState convertCompletionState(CompletionState completionState)
    {
        switch (completionState) {
            case TASKLIST_COMPLETED:
                return TaskListState.COMPLETED;
            case TASKLIST_FAILED:
                return TaskListState.FAILED;
            case TASKLIST_EXPIRED:
                return TaskListState.EXPIRED;
            case TASKLIST_INTERRUPTED:
                return TaskListState.INTERRUPTED;
            case TASKLIST_TRANSACTED_FAIL:
                return TaskListState.TRANSACTED_FAIL;
            // Task-level outcomes such as TASK_FAILED or TASK_UNDONE map to ENABLED.
            default:
                return TaskListState.ENABLED;
        }
    }

    /**
     * Null means go on and retry; otherwise the list expired or was interrupted during the undo
     * delay. The undo is reset in both cases.
     */
    protected CompletionState completeTaskUndo(AbstractTask task)
    {
        CompletionState state = sleep(task.getUndoDelay());
        task.resetUndo();
        return state;
    }

    public interface ListenerHelper
    {
        void listen(ExecutionListener listener, TaskList taskList, TaskListExecution execution);
    }

    /**
     * Stores the error on the node task's execution and raises RULE_SET_ERROR through that task.
     */
    private void onRuleSetError(ExecNode node, String errorMessage, int errorCode,
        ExecutionListener executionListener)
    {
        node.task.execution.doSetError(errorMessage, errorCode);

        node.task.onExecution(SchedulerAdvisoryType.RULE_SET_ERROR, executionListener,
                              ExecutionListener::onRuleSetError);
    }

    /**
     * The failing task's own exception task is preferred, then the list-level one; with neither,
     * nothing runs.
     */
    void executeExceptionTask(AbstractTask task, ExecutionListener executionListener)
    {
        ExceptionTask exceptionTask = getExceptionTaskForExecution(task);
        if (exceptionTask != null) {
            executeTask(exceptionTask,
                        () -> exceptionTask.doExecute(new Date(), executionListener));
        }
    }

    private ExceptionTask getExceptionTaskForExecution(AbstractTask task)
    {
        ExceptionTask exceptionTask = task.getExceptionTask();
        return exceptionTask != null ? exceptionTask : getExceptionTask();
    }

    /**
     * executedTask is set only for the duration of the call, so stop can reach the running task;
     * the finally block clears it even when the task throws.
     */
    private <R> R executeTask(AbstractTask task, Supplier<R> executor)
    {
        try {
            this.executedTask = task;
            return executor.get();
        }
        finally {
            this.executedTask = null;
        }
    }

    /**
     * A stored event is handled first, then the window is checked, and only then does the call
     * wait. With a task name, events for other tasks are discarded until that task, the list or a
     * timeout answers. Any failure while waiting is wrapped as 6151.
     */
    Pair<CompletionState, SchedulerCompletionEvent> receiveCompletionEvent(String taskName,
        long timeWindowMsec) throws SchedulerException
    {
        if (execution.getCompletionEvent() != null) {
            this.completionEvent = execution.getCompletionEvent();
            return doProcessCompletionEvent();
        }

        if (isTimeExpired()) {
            return new Pair<>(CompletionState.TASKLIST_EXPIRED, null);
        }

        try {
            timeWindowMsec = adjustTimeAgainstTaskListWindow(timeWindowMsec);
            logExecInfo("Remaining Time for Completion: " + formatInterval(timeWindowMsec) + ".");

            if (taskName != null) {
                // Example: a 3000 ms window at time 1000 sets the end to 4000; an event for
                // another task at 2500 leaves 1500 ms to wait. A window of zero or less sets the
                // end to -1, so only an interrupt or a matching event ends the loop.
                long endTimeMsec = timeWindowMsec <= 0 ? -1 : System.currentTimeMillis() + timeWindowMsec;
                long remainingTimeMsec = timeWindowMsec;
                while (!isInterrupted() && !isTimeExpired(endTimeMsec, remainingTimeMsec)) {
                    this.completionEvent = doReceiveCompletionEvent(remainingTimeMsec);
                    if (this.completionEvent == null || this.completionEvent.isForTaskList() ||
                        this.completionEvent.getTaskName().equals(taskName)) {
                        break;
                    }

                    remainingTimeMsec = calculateRemainingTime(endTimeMsec);
                }
            }
            else {
                this.completionEvent = doReceiveCompletionEvent(timeWindowMsec);
            }

            if (this.completionEvent != null) {
                logExecInfo("Received Completion Event (" + this.completionEvent + ").");
                return doProcessCompletionEvent();
            }
            else {
                logExecInfo("No Completion Event received.");
                return onCompletionEventExpired(isTimeExpired());
            }
        }
        catch (Exception exception) {
            throw new SchedulerException(6151, exception);
        }
    }

    /**
     * A positive window waits at most that many milliseconds.
     */
    private SchedulerCompletionEvent doReceiveCompletionEvent(long timeWindowMsec) throws Exception
    {
        return timeWindowMsec > 0 ?
               (SchedulerCompletionEvent) completionEventReceiver.receive(timeWindowMsec) :
               (SchedulerCompletionEvent) completionEventReceiver.receive(); // Blocks until event is coming
    }

    /**
     * An expired task event keeps the event in unordered mode, as TASK_FAILED, so the caller can
     * resolve that task. In ordered mode only the state is returned. A non-expired event comes
     * back with a null state.
     */
    private Pair<CompletionState, SchedulerCompletionEvent> doProcessCompletionEvent()
    {
        if (this.completionEvent.isExpired()) {
            if (isUnordered()) {
                return completionEvent.isForTaskList() ? onCompletionEventExpired(true) :
                       new Pair<>(CompletionState.TASK_FAILED, completionEvent);
            }
            else {
                return onCompletionEventExpired(completionEvent.isForTaskList());
            }
        }
        else {
            return new Pair<>(null, this.completionEvent);
        }
    }

    SchedulerCompletionEvent doGetCompletionEvent()
    {
        return this.completionEvent;
    }

    private static Pair<CompletionState, SchedulerCompletionEvent> onCompletionEventExpired(
        boolean isForTaskList)
    {
        return new Pair<>(isForTaskList ? CompletionState.TASKLIST_EXPIRED : CompletionState.TASK_FAILED,
                          null);
    }

    /**
     * Only a positive end time can expire, so the -1 of an infinite wait never does.
     */
    private static boolean isTimeExpired(long endTimeMsec, long remainingTimeMsec)
    {
        return endTimeMsec > 0 && remainingTimeMsec <= 0;
    }

    private static long calculateRemainingTime(long endTimeMsec)
    {
        return endTimeMsec <= 0 ? -1 : endTimeMsec - System.currentTimeMillis();
    }

    private boolean isInfiniteTaskListWindow()
    {
        return this.taskListWindowMsec <= 0;
    }

    @Override
    protected void setUntilTime(Date untilTime) throws SchedulerException
    {
        if (untilTime != null) {
            if (untilTime.before(new Date())) {
                throw new SchedulerException(6007,
                                             "Value of parameter 'untilTime' must be after the current " +
                                             "time.");
            }

            this.endTimeMsec = untilTime.getTime();
        }
    }

    /**
     * An explicit end time sets the window to end minus start. Otherwise the window comes from the
     * settings, and the end is start plus window, or -1 when infinite. Example: 10 MINUTES from
     * start t gives a window of 600000 and an end of t + 600000. The remaining time is measured
     * from now, so a resumed run has less.
     */
    void calculateEndTime(Date startTime)
    {
        long startTimeMsec = startTime.getTime();

        if (this.endTimeMsec == null) {
            this.taskListWindowMsec = getTaskListWindowMsec();
            this.endTimeMsec = getEndTimeMsec(startTimeMsec);
        }
        else {
            this.taskListWindowMsec = this.endTimeMsec - startTimeMsec;
        }

        this.remainingTimeMsec = getRemainingTime(this.endTimeMsec);
        logExecInfo("End Time: " + AbstractSchedulerOperation.formatExecTime(getExpirationDate()) +
                     ", Time Window: " + formatInterval(this.taskListWindowMsec) +
                     ", Remaining Time: " + formatInterval(this.remainingTimeMsec) + ".");
    }

    /**
     * Example: 5 MINUTES gives 300000; zero or negative settings pass through unchanged and so
     * mean infinite.
     */
    private long getTaskListWindowMsec()
    {
        return this.taskListWindow > 0 ?
               this.taskListWindowUnit.toMillis(this.taskListWindow) :
               this.taskListWindow;
    }

    private long getEndTimeMsec(long startTimeMsec)
    {
        return isInfiniteTaskListWindow() ? -1 : startTimeMsec + this.taskListWindowMsec;
    }

    /**
     * Also refreshes remainingTimeMsec and logs it as a side effect.
     */
    boolean isTimeExpired()
    {
        calculateRemainingTime();
        if (isTimeExpired(remainingTimeMsec)) {
            logExecInfo("Execution Time expired.");
            return true;
        }
        return false;
    }

    private boolean isTimeExpired(long remainingTimeMsec)
    {
        return !isInfiniteTaskListWindow() && remainingTimeMsec <= 0;
    }

    private void calculateRemainingTime()
    {
        this.remainingTimeMsec = getRemainingTime(this.endTimeMsec);
        logExecInfo("Total Remaining Time: " + formatInterval(this.remainingTimeMsec) + ".");
    }

    private long getRemainingTime(long endTimeMsec)
    {
        return isInfiniteTaskListWindow() ? -1 : endTimeMsec - System.currentTimeMillis();
    }

    /**
     * Clamps a wait to the window. An infinite window leaves it unchanged, and a positive request
     * gets the smaller of the two. A request of zero or less, meaning wait forever, gets the
     * remainder. Example: remaining 2000 and request 5000 give 2000; request 0 also gives 2000.
     */
    long adjustTimeAgainstTaskListWindow(long timeMsec)
    {
        return isInfiniteTaskListWindow() ?
               timeMsec :
               timeMsec > 0 ? Math.min(this.remainingTimeMsec, timeMsec) : this.remainingTimeMsec;
    }

    private static void resolvePendingTask(ExecNode node, TaskState completionState)
    {
        resolvePendingTask(node.pendingTasks, completionState);
    }

    private static void resolvePendingTask(Map<String, AbstractTask> tasks,
        TaskState completionState)
    {
        resolvePendingTask(tasks.values(), completionState);
    }

    /**
     * Sets each task's execution to the state returned by task.getState(SKIPPED) plus the given
     * completion state.
     */
    private static void resolvePendingTask(Collection<AbstractTask> tasks, TaskState completionState)
    {
        tasks.forEach(task -> task.execution.setStates(task.getState(TaskState.SKIPPED), completionState));
    }

    /**
     * Resets regular and per-task exception tasks; the list-level exception task is not included.
     */
    void resetTaskExecutions()
    {
        doResetTaskExecutions(this.tasks);
        doResetTaskExecutions(this.exceptionTasks);
    }

    void doResetTaskExecutions(List<AbstractTask> tasks)
    {
        tasks.forEach(AbstractTask::reset);
    }

    public TaskListExecution getExecution()
    {
        return this.execution;
    }

    public TaskListExecution getLastExecution()
    {
        return scheduler.getLastExecution(getOID());
    }

    public TaskListExecution getExecution(String executionID) throws SchedulerException
    {
        return scheduler.getExecution(getOID(), executionID);
    }

    public List<TaskListExecution> getExecutions() throws SchedulerException
    {
        return getExecutions(true);
    }

    public List<TaskListExecution> getExecutions(boolean orderByAsc) throws SchedulerException
    {
        return scheduler.getExecutions(getOID(), orderByAsc);
    }

    public List<TaskListExecution> getExecutions(Date startTime, Date endTime) throws SchedulerException
    {
        return getExecutions(startTime, endTime, true);
    }

    public List<TaskListExecution> getExecutions(Date startTime, Date endTime, boolean orderByAsc)
        throws SchedulerException
    {
        return scheduler.getExecutions(getOID(), startTime, endTime, orderByAsc);
    }

    public List<TaskListExecution> getExecutions(Date startTime, Date endTime, String whereClause)
        throws SchedulerException
    {
        return scheduler.getExecutions(getOID(), startTime, endTime, whereClause);
    }

    public List<TaskListExecution> getExecutions(String whereClause) throws SchedulerException
    {
        return getExecutions(null, null, whereClause);
    }

    public List<TaskListExecution> getLastExecutions(int count) throws SchedulerException
    {
        return getLastExecutions(count, false);
    }

    public List<TaskListExecution> getLastExecutions(int count, boolean orderByAsc) throws SchedulerException
    {
        return scheduler.getLastExecutions(getOID(), count, orderByAsc);
    }

    /**
     * Formats "describe tasklist <name> exec <whereClause>" and runs it through the scheduler's
     * describe operation; any failure is wrapped as 6151.
     */
    public RowSet describeExec(String whereClause) throws SchedulerException
    {
        DescribeTaskListOperation operation = (DescribeTaskListOperation) scheduler.getDSLOperation(
            DESCRIBE_TASKLIST);
        String command = String.format(DESCRIBE_EXEC_COMMAND, getName(), whereClause);

        try {
            return DescribeTaskListOperation.describeExec(operation, command, scheduler.getScheduler(getOwner()));
        }
        catch (Exception exception) {
            throw new SchedulerException(6151, exception);
        }
    }

    protected UUID getEID()
    {
        return this.execution != null ? this.execution.getEID() : null;
    }

    public Metaset getExecutionMetaset()
    {
        return this.scheduler.doCopy(this.executionMetaset);
    }

    Metaset doGetExecutionMetaset()
    {
        return this.executionMetaset;
    }

    protected void setExecutionMetaset(Metaset executionMetaset) throws SchedulerException
    {
        checkExecutionMetaset(executionMetaset);
        this.executionMetaset = this.scheduler.doCopy(executionMetaset);
    }

    /**
     * When the list has a metaset, an unscheduled run needs an execution metaset, and any given
     * one must carry the list's metaset id (6152). A list without a metaset accepts any metaset or
     * none.
     */
    protected synchronized void checkExecutionMetaset(Metaset executionMetaset) throws SchedulerException
    {
        if (executionMetaset == null && this.metasetId != null && !this.isScheduled) {
            throw new SchedulerException(6152,
                                         "Execution Metaset is not specified.");
        }

        if (executionMetaset != null && this.metasetId != null &&
            !executionMetaset.getOID().equals(this.metasetId)) {
            throw new SchedulerException(6152,
                                         "Execution Metaset does not match Task List.");
        }
    }

    /**
     * Without any metaset the source comes back unchanged; otherwise the execution metaset is
     * preferred over the list's stored one.
     */
    protected Object resolveMetaset(String source)
    {
        if (this.metasetId == null && this.executionMetaset == null) {
            return source;
        }

        return doResolveMetaset(source, this.executionMetaset != null ?
                                        this.executionMetaset :
                                        scheduler.getMetaset(this.metasetId));
    }

    /**
     * Only the first "$metaset:{key}" occurrence counts, and the whole source is replaced by the
     * value for that key rather than having the text substituted. Example: "$metaset:{region}"
     * returns metaset.get("region"). Without a closing brace the source comes back unchanged.
     */
    private Object doResolveMetaset(String source, Metaset metaset)
    {
        int iMetasetStart = source.indexOf(METASET_START);
        if (iMetasetStart != -1) {
            int iMetasetEnd = source.indexOf(METASET_END, iMetasetStart + METASET_END.length());
            if (iMetasetEnd != -1) {
                return metaset.get(source.substring(iMetasetStart + METASET_START.length(), iMetasetEnd));
            }
        }

        return source;
    }

    /**
     * The flag is set first so both loops see it. Then the current task is stopped, a sleeping
     * thread is woken, and the receiver is closed.
     */
    protected void stop() throws SchedulerException
    {
        setInterrupted(true);
        if (executedTask != null) {
            executedTask.stop();
        }
        wakeUp();
        destroyCompletionEventReceiver();
    }

    private synchronized boolean isInterrupted()
    {
        return this.isInterrupted;
    }

    private synchronized void setInterrupted(boolean isInterrupted)
    {
        this.isInterrupted = isInterrupted;
    }

    /**
     * Returns null to continue, TASKLIST_EXPIRED if the window is already over or runs out during
     * the sleep, or TASKLIST_INTERRUPTED when the sleep is cut short. The sleep is clamped to the
     * window's remainder, and a timeout of zero or less returns null at once.
     */
    private CompletionState sleep(long timeout)
    {
        if (timeout > 0) {
            try {
                if (isTimeExpired()) {
                    return CompletionState.TASKLIST_EXPIRED;
                }

                this.isSleeping = true;
                if (!Utils.sleepNoInterrupt(adjustTimeAgainstTaskListWindow(timeout))) {
                    return CompletionState.TASKLIST_INTERRUPTED;
                }

                return isTimeExpired() ? CompletionState.TASKLIST_EXPIRED : null;
            }
            finally {
                this.isSleeping = false;
            }
        }

        return null;
    }

    /**
     * Interrupts the executing thread only while it sleeps, so task waits are ended by the flag
     * and the closed receiver instead.
     */
    private void wakeUp()
    {
        if (this.isSleeping && this.thread != null) {
            this.thread.interrupt();
        }
    }

    public void complete() throws SchedulerException
    {
        complete(null, null);
    }

    public void complete(String eventKey, String correlationID) throws SchedulerException
    {
        doComplete(eventKey, correlationID, false);
    }

    public void fail() throws SchedulerException
    {
        fail(null, null);
    }

    public void fail(String eventKey, String correlationID) throws SchedulerException
    {
        doComplete(eventKey, correlationID, true);
    }

    /**
     * Facets hold only non-empty values. For example, only a correlation id gives a one-entry map
     * with "correlationId". With neither value the facets are null, and the completion is sent
     * with this list's name and owner.
     */
    private void doComplete(String eventKey, String correlationID, boolean failed) throws SchedulerException
    {
        Map<String, Object> facets = null;
        if (!StringUtils.isEmpty(eventKey) || !StringUtils.isEmpty(correlationID)) {
            facets = new HashMap<>();
            if (!StringUtils.isEmpty(eventKey)) {
                facets.put("eventKey", eventKey);
            }
            if (!StringUtils.isEmpty(correlationID)) {
                facets.put("correlationId", correlationID);
            }
        }

        scheduler.completeTask(null, getName(), null, getOwner(), facets, failed, false);
    }

    /**
     * Acts only on an uncompleted last execution. If its window has expired, or the list is
     * ordered, it is moved to interrupted. An unordered list reattaches its task executions,
     * restores the metaset and context, and resumes on this thread if scheduled or otherwise on a
     * new thread. Nothing to resume returns COMPLETED.
     */
    TaskListState resume() throws SchedulerException
    {
        TaskListExecution execution = getLastExecution();
        if (execution != null && !execution.isCompleted()) {
            logInfo("Last Execution was not completed. Trying to resume...");

            if (execution.getUntilTime() != null) {
                this.endTimeMsec = execution.getUntilTime().getTime();
            }

            calculateEndTime(execution.getStartTime());

            if (isTimeExpired(remainingTimeMsec)) {
                return interruptExecution(execution, "Last Execution time expired. " +
                                                     "Moving to interrupted state...");
            }

            if (!isUnordered()) {
                return interruptExecution(execution, "Moving to interrupted state...");
            }

            try {
                this.execution = execution;
                this.execution.init(this);
                tasks.forEach(task -> task.execution = execution.getTaskExecution(task.getName()));

                setExecutionMetaset();
                initExecutionContext();

                if (isScheduled()) {
                    return doResume();
                }
                else {
                    FabricThreadManager.getInstance().createThread("FSYS:Scheduler.Executor:TaskList",
                            "Resumes a task list.",
                            () -> doResume()).start();
                }
            }
            catch (SchedulerException exception) {
                interruptExecution(execution, "Resuming Last Execution failed. " +
                                              "Moving to interrupted state...");
                throw exception;
            }
        }

        return TaskListState.COMPLETED;
    }

    /**
     * After-values are preferred over before-values; a clone of the list's metaset is overwritten
     * with them. Without a list metaset or stored values nothing changes.
     */
    private void setExecutionMetaset() throws SchedulerException
    {
        if (this.metaset != null) {
            Map<String, Object> values = execution.doGetAfterMetasetValues();
            if (values == null) {
                values = execution.doGetBeforeMetasetValues();
            }

            if (values != null) {
                this.executionMetaset = this.metaset.clone();
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    this.executionMetaset.set(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private TaskListState doResume()
    {
        setExecutionThread();
        return doExecute(null, true).second;
    }

    /**
     * Does nothing if there is no last execution or it is already complete.
     */
    void interruptExecution(String reason)
    {
        TaskListExecution execution = getLastExecution();
        if (execution != null && !execution.isCompleted()) {
            interruptExecution(execution, reason);
        }
    }

    /**
     * Marks the stored execution as interrupted, clears the timing fields, returns the list to
     * ENABLED and always reports EXPIRED.
     */
    private TaskListState interruptExecution(TaskListExecution execution, String reason)
    {
        logInfo(reason);
        execution.interruptCompletion(this);
        clearExecutionTimes();
        setNotRunning();
        return TaskListState.EXPIRED;
    }

    protected void checkEnabled() throws SchedulerException
    {
        if (this.state == TaskListState.DISABLED) {
            throw new SchedulerException(6139,
                                         getPrintName() + " is disabled.");
        }
    }

    protected void checkDisabled() throws SchedulerException
    {
        if (this.state != TaskListState.DISABLED) {
            throw new SchedulerException(6138,
                                         getPrintName() + " is enabled and cannot be changed.");
        }
    }

    /**
     * Both a whole-list run and a single-task run count as running.
     */
    protected boolean isRunning()
    {
        return this.state == TaskListState.RUNNING || this.state == TaskListState.TASK_RUNNING;
    }

    protected void checkNotRunning() throws SchedulerException
    {
        if (isRunning()) {
            throw new SchedulerException(6140,
                                         getPrintName() + " is running.");
        }
    }

    protected void checkRunning() throws SchedulerException
    {
        if (!isRunning()) {
            throw new SchedulerException(6141,
                                         getPrintName() + " is not running.");
        }
    }

    @Override
    protected void setRunning()
    {
        setRunning(false);
    }

    /**
     * fromTask marks a single-task run as TASK_RUNNING; either state is stored at once.
     */
    protected void setRunning(boolean fromTask)
    {
        this.state = fromTask ? TaskListState.TASK_RUNNING : TaskListState.RUNNING;
        updateInStorage();
    }

    @Override
    protected void setNotRunning()
    {
        this.state = TaskListState.ENABLED;
        updateInStorage();
    }

    /**
     * A scheduled list accepts only SCHEDULED mode (6143); an unscheduled list accepts any mode.
     */
    protected void checkExecutionMode(ExecutionMode executionMode) throws SchedulerException
    {
        if (isScheduled()) {
            if (executionMode != ExecutionMode.SCHEDULED) {
                throw new SchedulerException(6143,
                                             getPrintName() + " is scheduled and cannot be executed directly" +
                                             ".");
            }
        }
    }

    void onCompletionStarted(ExecutionListener executionListener)
    {
        if (executionListener != null) {
            executionListener.onTaskListWaiting(this, this.execution);
        }
    }

    void onExecution(SchedulerAdvisoryType advisoryType, Map<String, Object> facets,
        ExecutionListener executionListener, ListenerHelper listenerHelper)
    {
        if (executionListener != null) {
            listenerHelper.listen(executionListener, this, this.execution);
        }

        raiseAdvisory(advisoryType, this.execution, facets);
    }

    private void raiseAdvisory(SchedulerAdvisoryType advisoryType, TaskListExecution execution,
        Map<String, Object> facets)
    {
        raiseAdvisory(advisoryType, null, execution, facets);
    }

    /**
     * An advisory goes through the job only for a SCHEDULED execution of a list that has a job;
     * otherwise it goes to the scheduler with this list's event scope. raiseException follows the
     * same rule.
     */
    void raiseAdvisory(SchedulerAdvisoryType advisoryType, Task task,
        TaskListExecution execution, Map<String, Object> facets)
    {
        if (execution != null && execution.getExecutionMode() == ExecutionMode.SCHEDULED && this.job != null) {
            this.job.raiseAdvisory(advisoryType, task, execution, facets);
        }
        else {
            this.scheduler.raiseAdvisory(advisoryType, null, getName(), task != null ? task.getName() : null,
                                         execution, facets, getEventScope());
        }
    }

    void raiseException(Throwable cause, Task task, TaskListExecution execution)
    {
        if (execution != null && execution.getExecutionMode() == ExecutionMode.SCHEDULED && this.job != null) {
            this.job.raiseException(cause, task, execution);
        }
        else {
            this.scheduler.raiseException(cause, null, getName(), task != null ? task.getName() : null,
                                          execution, getEventScope());
        }
    }

    /**
     * The receiver comes first; if it fails, no dataspace provider is created.
     */
    @Override
    protected void initExecutionContext() throws SchedulerException
    {
        initCompletionEventReceiver();
        initDataspaceAccessorProvider();
    }

    /**
     * Only manually completed lists get a receiver. A failure is recorded on the current execution
     * before it is rethrown, so an execution must already exist.
     */
    private void initCompletionEventReceiver() throws SchedulerException
    {
        try {
            if (isManuallyCompleted()) {
                this.completionEventReceiver = scheduler.createCompletionEventReceiver(this);
            }
        }
        catch (SchedulerException exception) {
            this.execution.setFailed(Utils.formatException(exception, "\n"), exception.getErrorCode());
            throw exception;
        }
    }

    private void destroyExecutionContext()
    {
        destroyCompletionEventReceiver();
        destroyDataspaceAccessorProvider();
    }

    private void destroyCompletionEventReceiver()
    {
        if (this.completionEventReceiver != null) {
            this.completionEventReceiver.close();
            this.completionEventReceiver = null;
        }
    }

    /**
     * One provider per execution, created with the list's transacted flag.
     */
    private void initDataspaceAccessorProvider()
    {
        this.dataspaceAccessorProvider = new DataspaceAccessorProviderForTaskList(transacted);
    }

    private void destroyDataspaceAccessorProvider()
    {
        if (this.dataspaceAccessorProvider != null) {
            this.dataspaceAccessorProvider.close();
            this.dataspaceAccessorProvider = null;
        }
    }

    DataspaceAccessorProviderForTaskList getDataspaceAccessorProvider()
    {
        return this.dataspaceAccessorProvider;
    }

    protected void doUpdateInStorage()
    {
        scheduler.doUpdate(this);
    }

    void updateExecution(TaskListExecution execution)
    {
        scheduler.doUpdate(getOID(), execution);
    }

    /**
     * The name must be valid and unique within the list (6157). The task must exist, have no rule
     * set, and have no direct successor (6147), because its successors then come only from rules.
     */
    public synchronized RuleSet addRuleSet(String name, String description, String taskName)
        throws SchedulerException
    {
        checkRuleSetName(name);

        AbstractTask task = getTaskWithCheck(taskName);
        checkAbsenceRuleSet(task, "");
        checkAbsenceNextTaskAfter(task.getOID(), taskName);

        RuleSet result = new RuleSet(name, description);
        task.setRuleSet(result);
        return result;
    }

    void checkRuleSetName(String ruleSetName) throws SchedulerException
    {
        doCheckName(ruleSetName, this::existsRuleSet, "Rule Set", 6157);
    }

    /**
     * Syntax is validated before existence, so an invalid name fails even if it is unused.
     */
    static void doCheckName(String name, Predicate<String> existencePredicate, String namePrefix,
        int errorCode) throws SchedulerException
    {
        SchedulerImpl.checkName(name);
        if (existencePredicate.test(name)) {
            throw new SchedulerException(errorCode, namePrefix + " " + toPrintName(name) + " already " +
                                                    "exists.");
        }
    }

    /**
     * Only the first task whose rule set has that name loses it.
     */
    public synchronized void removeRuleSet(String name)
    {
        this.tasks.stream().filter(task -> hasRuleSet(task, name)).findFirst()
            .ifPresent(task -> task.setRuleSet(null));
    }

    public RuleSet getRuleSet(String name)
    {
        return this.tasks.stream()
            .filter(task -> hasRuleSet(task, name))
            .findFirst()
            .map(AbstractTask::getRuleSet)
            .orElse(null);
    }

    public synchronized boolean existsRuleSet(String name)
    {
        return this.tasks.stream().anyMatch(task -> hasRuleSet(task, name));
    }

    public synchronized List<String> listRules()
    {
        return this.tasks.stream()
            .filter(AbstractTask::hasRuleSet)
            .map(task -> task.getRuleSet().getName())
            .collect(Collectors.toList());
    }

    public synchronized List<RuleSet> getRuleSets()
    {
        return this.tasks.stream()
            .filter(AbstractTask::hasRuleSet)
            .map(AbstractTask::getRuleSet)
            .collect(Collectors.toList());
    }

    public synchronized RuleSet getRuleSetByExecTask(UUID taskOID)
    {
        return this.tasks.stream()
            .filter(AbstractTask::hasRuleSet)
            .filter(task -> task.getRuleSet().existsRuleByExecTask(taskOID))
            .findFirst()
            .map(AbstractTask::getRuleSet)
            .orElse(null);
    }

    void checkAbsenceNextTaskAfter(UUID taskOID, String taskName) throws SchedulerException
    {
        // The label reads "Start" when the id is the start marker.
        String afterTask = taskOID == Task.START_TASK_OID ? "Start" : "Task " + toPrintName(taskName);
        Task nextTask = getNextTaskAfter(taskOID);
        if (nextTask != null) {
            throw new SchedulerException(6147,
                                         "State Transition after " + afterTask + " already exists (" +
                                         toPrintName(taskName) + " -> " + toPrintName(nextTask) + ").");
        }
    }

    void checkAbsenceRuleSet(AbstractTask task, String extendedError) throws SchedulerException
    {
        // extendedError is appended directly, so "" gives the bare message.
        if (task.hasRuleSet()) {
            throw new SchedulerException(6161,
                                         "Task " + toPrintName(task) + " has Rule Set." + extendedError);
        }
    }

    /**
     * A task that is the target of a rule is refused, so links set by rules are not changed behind
     * the rule set.
     */
    void checkAbsenceRuleSetByExecTask(Task execTask) throws SchedulerException
    {
        RuleSet ruleSet = getRuleSetByExecTask(execTask.getOID());
        if (ruleSet != null) {
            throw new SchedulerException(6147,
                                         "Conditional State Transition to Task " + toPrintName(execTask) +
                                         " already exists (in Rule Set " + toPrintName(ruleSet) + ").");
        }
    }

    private static boolean hasRuleSet(AbstractTask task, String ruleSetName)
    {
        return task.hasRuleSet() && task.getRuleSet().getName().equals(ruleSetName);
    }

    public String toString()
    {
        return getName() + "(" + super.toString() + ", state=" + getState() + ", tasks(" + tasks + "))";
    }

    /**
     * Uses the clone constructor, so the clone shares the transient execution state.
     */
    public TaskList clone()
    {
        return new TaskList(this, this.currentUser);
    }

    void logExecInfo(String message)
    {
        // Prefixes the execution id while a run is active, giving for example "[eid] Execution
        // started.".
        logInfo((this.execution != null ? "[" + this.execution.getEID() + "] " : "") + message);
    }

    String getPrintName()
    {
        return getPrintName(getName());
    }

    static String getPrintName(String name)
    {
        return "Task List " + toPrintName(name);
    }

    static String formatInterval(long interval)
    {
        // Example: 1500 gives "1500 milliseconds" and -1 gives "infinite"; 0 and other negatives
        // give "none".
        return interval > 0 ? interval + " milliseconds" : interval == -1 ? "infinite" : "none";
    }

    /**
     * Like Supplier, but allowed to throw SchedulerException, so insertTask can call the add
     * methods.
     */
    private interface TaskAdder<T>
    {
        T get() throws SchedulerException;
    }
}
