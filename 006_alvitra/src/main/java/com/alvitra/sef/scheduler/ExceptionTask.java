/*
 * Holds a script and the id of the task whose failure it answers, and runs the script as DSL under
 * the list owner, as an action task does. Every constructor path keeps auto-complete on. doExecute
 * replaces the normal task run: it makes a fresh TaskExecution, reports the start and then either
 * completion or failure to the listener, and catches every exception so none leaves the method.
 */
package com.alvitra.sef.scheduler;

import java.util.Date;

/**
 * The script run when a task fails (named after that task) or, named "Exception", when any task
 * of the list without its own exception task fails.
 */
public class ExceptionTask extends AbstractTask {
    private String script;
    private java.util.UUID triggerTaskId;

    ExceptionTask(String name, String owner) {
        super(name, owner);
        doSetAutoComplete(true);
    }

    ExceptionTask(String name, ExceptionTask other, String owner) {
        super(name, other, owner);
        script = other.script;
        doSetAutoComplete(true);
    }

    private ExceptionTask(ExceptionTask other) {
        super(other);
        script = other.script;
        triggerTaskId = other.triggerTaskId;
    }

    @Override
    AbstractTask copy() {
        return new ExceptionTask(this);
    }

    @Override
    public TaskType getType() {
        return TaskType.EXCEPTION;
    }

    /**
     * Decided by the task's own name through isExceptionTask, so the list-wide exception task is
     * told apart by name alone.
     */
    public boolean isForTaskList() {
        return isExceptionTask(getName());
    }

    /**
     * Keeps only the failed task's OID, not the task object.
     */
    void setTriggerTask(AbstractTask task) {
        triggerTaskId = task.getOID();
    }

    public String getScript() {
        return script;
    }

    void doSetScript(String script) {
        this.script = script;
    }

    @Override
    protected void doSetAutoComplete(boolean autoComplete) {
        // An exception task always completes by itself.
        super.doSetAutoComplete(true);
    }

    /**
     * Runs outside the run's task order: its own record, not one of the list's tasks.
     */
    @Override
    ExecutionResult doExecute(Date startTime, ExecutionListener executionListener) {
        // A new record at index 0 in PENDING each run, so no state from an earlier run carries
        // over.
        execution = new TaskExecution(this, 0, TaskState.PENDING);
        taskList.logExecInfo("Exception " + toPrintName(this) + " started.");
        listen(executionListener, ExecutionListener::onExceptionTaskStarted);
        try {
            execute(startTime);
            execution.setStates(TaskState.EXECUTION_COMPLETED, TaskState.COMPLETED);
            listen(executionListener, ExecutionListener::onExceptionTaskCompleted);
        }
        catch (Exception exception) {
            execution.setStates(TaskState.EXECUTION_EXCEPTION, TaskState.FAILED);
            // Every failure is recorded with code 6151 and the exception's message, which may be
            // null.
            execution.doSetError(exception.getMessage(), 6151);
            taskList.logExecInfo("Exception " + toPrintName(this) + " failed: " + exception.getMessage());
            listen(executionListener, ExecutionListener::onExceptionTaskFailed);
        }
        // The same ExecutionResult(null) comes back after success and failure alike; callers learn
        // the outcome only from the execution states and the listener calls.
        return new ExecutionResult(null);
    }

    @Override
    protected void execute(Date startTime) throws Exception {
        scheduler.executeDSL(String.valueOf(taskList.resolveMetaset(script)), taskList.getOwner());
    }
}
