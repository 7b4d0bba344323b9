/*
 * States of a task list, including the value executeTaskList returns.
 */
package com.alvitra.sef.scheduler;

public enum TaskListState {
	ENABLED,
	RUNNING,
	TASK_RUNNING,
	DISABLED,
	COMPLETED,
	FAILED,
	EXPIRED,
	INTERRUPTED,
    TRANSACTED_FAIL
}
