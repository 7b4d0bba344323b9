package com.alvitra.ds.replication;

/**
 * A window of the latest metrics, kept summed up as metrics enter and leave it.
 */
public class WindowMetricsQueue {

    /**
     * Folds a metric into the window's aggregate when it enters, and out of it when it leaves;
     * newSize is the number of metrics in the window afterwards.
     */
    public interface MetricsAggregator<T, A> {
        A add(A aggregate, T metric, long newSize);

        A remove(A aggregate, T metric, long newSize);
    }
}
