package com.alvitra.ds.mf;

/**
 * Decides whether an operation is offered.
 */
public interface OperationVisibleCondition {
}
