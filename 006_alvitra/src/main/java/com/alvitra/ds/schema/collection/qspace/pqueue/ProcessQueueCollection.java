package com.alvitra.ds.schema.collection.qspace.pqueue;

import com.alvitra.ds.schema.collection.AbstractCollection;

/**
 * A queue collection whose events are offered to consumers by pollers.
 */
public abstract class ProcessQueueCollection extends AbstractCollection {

    /**
     * How the queue's pollers offer events; a new instance holds the defaults.
     */
    public static class PollerConfiguration {
        public int maxAttempts = 3;
        public long offerInterval = 1000;
        public long recipientTimeout = 30000;
        public boolean suspendOnFailure = false;
        public int parallelDegree = 1;
    }

    public abstract void startPoller();
}
