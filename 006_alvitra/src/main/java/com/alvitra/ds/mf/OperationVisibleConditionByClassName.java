package com.alvitra.ds.mf;

/**
 * An operation offered only where the named class is present.
 */
public class OperationVisibleConditionByClassName implements OperationVisibleCondition {
    private final String className;

    public OperationVisibleConditionByClassName(String className) {
        this.className = className;
    }
}
