package com.alvitra.ds.schema.collection.qspace.pqueue;

/**
 * The system collection of a queue space that keeps the state of its process queues' processes.
 */
public class ProcessQueueStateTableManager {
    public static final String TABLE_NAME = "PROCESS_QUEUE_STATE";
}
