/*
 * Callbacks for each step of a task list run. Each callback gets the task list or task concerned
 * together with the run's TaskListExecution. There are list-level events, per-task execution and
 * completion events, and events for exception tasks.
 */
package com.alvitra.sef.scheduler;

/**
 * Follows a task list run step by step: the list, each task's execution and completion, and the
 * exception tasks run for failed tasks.
 */
public interface ExecutionListener {

    void onTaskListStarted(TaskList taskList, TaskListExecution execution);

    void onTaskListWaiting(TaskList taskList, TaskListExecution execution);

    void onTaskListCompleted(TaskList taskList, TaskListExecution execution);

    void onTaskListFailed(TaskList taskList, TaskListExecution execution);

    void onTaskListExpired(TaskList taskList, TaskListExecution execution);

    void onTaskListInterrupted(TaskList taskList, TaskListExecution execution);

    void onTaskExecutionStarted(Task task, TaskListExecution execution);

    void onTaskExecutionCompleted(Task task, TaskListExecution execution);

    void onTaskExecutionExpired(Task task, TaskListExecution execution);

    void onTaskExecutionFailed(Task task, TaskListExecution execution);

    void onTaskExecutionInterrupted(Task task, TaskListExecution execution);

    void onTaskWaiting(Task task, TaskListExecution execution);

    void onTaskCompleted(Task task, TaskListExecution execution);

    void onTaskFailed(Task task, TaskListExecution execution);

    void onTaskExpiredIncomplete(Task task, TaskListExecution execution);

    void onTaskInterruptedIncomplete(Task task, TaskListExecution execution);

    void onTaskUndone(Task task, TaskListExecution execution);

    /**
     * ExceptionTask.doExecute calls onExceptionTaskStarted and then exactly one of
     * onExceptionTaskCompleted or onExceptionTaskFailed; it calls neither the expired nor the
     * interrupted variant.
     */
    void onExceptionTaskStarted(Task task, TaskListExecution execution);

    void onExceptionTaskCompleted(Task task, TaskListExecution execution);

    void onExceptionTaskExpired(Task task, TaskListExecution execution);

    void onExceptionTaskFailed(Task task, TaskListExecution execution);

    void onExceptionTaskInterrupted(Task task, TaskListExecution execution);

    void onRuleSetError(Task task, TaskListExecution execution);
}
