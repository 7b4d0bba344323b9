/*
 * Collects metrics into a shared aggregator and hands snapshots of it to a consumer. Publishing is
 * triggered either by a metric count or periodically by a background worker. addMetric triggers
 * publishing when the count window fills, queuing a copy to the worker and resetting. The worker
 * drains that queue, or, if it is empty and a time window is set, snapshots and resets the
 * aggregator itself. Publisher fields are guarded by the publisher's lock. The worker exists only
 * between start and stop.
 */
package com.alvitra.ds.replication;

import com.alvitra.Trace;
import com.alvitra.lib.concurrent.worker.MonitorWorker;
import com.alvitra.sef.FabricException;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ReplicationMetricsPublisher<T, TR> {
    private String name;
    private final MetricsAggregator<T, TR> metricsAggregator;

    /**
     * The field is volatile because the worker reads it without the publisher lock while
     * setConsumer may replace it from another thread.
     */
    private volatile ReplicationMetricsPublisherConsumer<T, TR> consumer;

    private long timeWindow;
    private long countWindow;

    /**
     * Describe the current collection period. startTime stays 0 until the first reset.
     */
    private long startTime;
    private long count;

    private PublishingWorker publishingWorker;


    /**
     * Immutable description of the period behind one published snapshot, with the window settings
     * in force when it was taken.
     */
    public static class PublisherInfo {
        private long timeWindow;
        private long countWindow;

        private long startTime;
        private long endTime;
        private long count;

        public PublisherInfo(long timeWindow, long countWindow, long startTime, long endTime, long count) {
            this.timeWindow = timeWindow;
            this.countWindow = countWindow;
            this.startTime = startTime;
            this.endTime = endTime;
            this.count = count;
        }

        public long getTimeWindow() {
            return timeWindow;
        }

        public long getCountWindow() {
            return countWindow;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getCount() {
            return count;
        }
    }

    public interface MetricsAggregator<T, TR> {
        public void addMetric(T metric);
        public void reset();
        public MetricsAggregator<T, TR> copy();
        public TR toReport();
    }

    public interface ReplicationMetricsPublisherConsumer<T, TR> {
        public void publish(MetricsAggregator<T, TR> metrics, PublisherInfo info);
    }

    public ReplicationMetricsPublisher(String name, MetricsAggregator<T, TR> metricsAggregator, ReplicationMetricsPublisherConsumer<T, TR> consumer) {
        this.name = name;
        this.metricsAggregator = metricsAggregator;
        this.consumer = consumer;
    }

    public void setConsumer(ReplicationMetricsPublisherConsumer<T, TR> consumer) {
        this.consumer = consumer;
    }

    public synchronized long getTimeWindow() {
        return timeWindow;
    }

    /**
     * Propagates the new window to a running worker as its timeout, falling back to 10000 when the
     * window is not positive.
     */
    public synchronized void setTimeWindow(long timeWindow) {
        this.timeWindow = timeWindow;
        if (publishingWorker != null)
            try {
                publishingWorker.setTimeout(this.timeWindow > 0 ? this.timeWindow : 10000);
            } catch (FabricException exception) {
                throw new RuntimeException(exception);
            }
    }

    public synchronized long getCountWindow() {
        return countWindow;
    }

    public synchronized void setCountWindow(long countWindow) {
        this.countWindow = countWindow;
    }

    /**
     * With countWindow 3 and a running worker, the third call queues a snapshot with count 3 and
     * resets. Without a worker, or with countWindow 0, the count keeps growing and nothing is
     * queued here.
     */
    public synchronized void addMetric(T metric) {
        metricsAggregator.addMetric(metric);
        count ++;

        if (countWindow != 0) {
            if (count >= countWindow) {
                if (publishingWorker != null) {
                    // The aggregator is copied because reset clears the shared one before the
                    // worker publishes.
                    publishingWorker.add(metricsAggregator.copy(), new PublisherInfo(timeWindow, countWindow, startTime, System.currentTimeMillis(), count));
                    reset();
                }
            }
        }
    }

    /**
     * Starts a new period, and is called both here and by the worker under the same lock.
     */
    public synchronized void reset() {
        metricsAggregator.reset();
        startTime = System.currentTimeMillis();
        count = 0;
    }

    class PublishingWorker extends MonitorWorker {
        class PublishingWrapper<T> {
            private final MetricsAggregator<T, TR> metricsAggregator;
            private final PublisherInfo info;
            public PublishingWrapper(MetricsAggregator<T, TR> metricsAggregator, PublisherInfo info) {
                this.metricsAggregator = metricsAggregator;
                this.info = info;
            }
        }

        /**
         * Holds count-window snapshots until the worker publishes them outside the publisher lock.
         */
        private Queue<PublishingWrapper<T>> queue = new ConcurrentLinkedQueue<PublishingWrapper<T>>();

        public PublishingWorker(long timeout) throws FabricException {
            super("DSYS:ReplicationMetricsPublisher", "Publish metrics for '" + ReplicationMetricsPublisher.this.name + "'.", timeout > 0 ? timeout : 100000);
        }

        public void add(MetricsAggregator<T, TR> metric, PublisherInfo publisherInfo) {
            // notifyAll requires holding the worker's monitor, and it wakes the worker so queued
            // snapshots are not left waiting.
            synchronized (this) {
                queue.add(new PublishingWrapper<>(metric, publisherInfo));
                notifyAll();
            }
        }

        @Override
        protected void doExecute() throws FabricException, InterruptedException {
            // Queued count-window snapshots take priority. A time-window snapshot is taken only
            // when nothing was queued.
            if (queue.size() > 0) {
                while (queue.size() > 0) {
                    PublishingWrapper<T> wrapper = queue.poll();
                    consumer.publish(wrapper.metricsAggregator, wrapper.info);
                }
            } else {
                // Nothing queued by the count window: publish what the time window has collected
                if (timeWindow > 0) {
                    MetricsAggregator<T, TR> copy;
                    PublisherInfo info;

                    // The copy, the info and the reset happen under the publisher lock so no
                    // addMetric call slips between them.
                    synchronized (ReplicationMetricsPublisher.this) {
                        copy = ReplicationMetricsPublisher.this.metricsAggregator.copy();
                        info = new PublisherInfo(timeWindow, countWindow, startTime, System.currentTimeMillis(), count);
                        ReplicationMetricsPublisher.this.reset();
                    }

                    // Publishing happens outside the lock so a slow consumer does not block
                    // addMetric.
                    consumer.publish(copy, info);
                }
            }
        }
    }

    /**
     * Stops the worker and waits up to 1000 for it. Clearing the field lets start create a new
     * worker.
     */
    public synchronized void stop() {
        if (publishingWorker != null) {
            publishingWorker.stop();
            publishingWorker.join(1000);
            publishingWorker = null;
        }
    }

    /**
     * Does nothing if a worker is already running. If worker creation fails, the error is logged
     * and no worker runs, so nothing is published.
     */
    public synchronized void start() {
        if (publishingWorker != null)
            return;

        try {
            publishingWorker = new PublishingWorker(timeWindow);
        } catch (FabricException exception) {
            Trace.logException(this, exception, true);
            return;
        }

        publishingWorker.start();
    }
}
