package com.alvitra.sdo.operation;

/**
 * A component that runs SL operations.
 */
public interface SLCallable {
}
