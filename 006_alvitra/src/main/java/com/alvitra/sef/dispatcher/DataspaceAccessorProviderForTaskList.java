package com.alvitra.sef.dispatcher;

/**
 * The dataspace access of one task list run. A transacted run's changes are committed when the
 * run completes and rolled back otherwise; this node hosts no dataspace, so there is nothing
 * opened to commit or roll back.
 */
public class DataspaceAccessorProviderForTaskList {
    private final boolean transacted;
    private boolean closed;

    public DataspaceAccessorProviderForTaskList(boolean transacted) {
        this.transacted = transacted;
    }

    public boolean isTransacted() {
        return transacted;
    }

    public void commit() {
        checkOpen();
    }

    public void rollback() {
        checkOpen();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Dataspace access of the task list is closed.");
        }
    }

    public void close() {
        closed = true;
    }
}
