package com.alvitra.ds.schema.collection.qspace.pqueue;

/**
 * The system collection of a queue space that keeps the recipients of its process queues' processes.
 */
public class ProcessQueueRecipientsTableManager {
    public static final String TABLE_NAME = "PROCESS_QUEUE_RECIPIENTS";
}
