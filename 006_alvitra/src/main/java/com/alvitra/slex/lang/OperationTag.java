package com.alvitra.slex.lang;

/**
 * A subject an operation is listed under.
 */
public enum OperationTag {
    trace, log, share, tasklist
}
