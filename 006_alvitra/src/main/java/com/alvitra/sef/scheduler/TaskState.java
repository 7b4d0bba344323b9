/*
 * States of a single task, as returned by Task.getState and used to select resumption states.
 */
package com.alvitra.sef.scheduler;

public enum TaskState {
	IDLE,
	PENDING,
	RUNNING,
	WAITING_ACK,
	EXECUTION_COMPLETED,
	EXECUTION_EXPIRED,
	SKIPPED,
	CONDITIONAL,
	EXECUTION_EXCEPTION,
	EXECUTION_INTERRUPTED,
	WAITING_COMPLETION,
	EXPIRED_INCOMPLETE,
	INTERRUPTED_INCOMPLETE,
	COMPLETED,
	FAILED
}
