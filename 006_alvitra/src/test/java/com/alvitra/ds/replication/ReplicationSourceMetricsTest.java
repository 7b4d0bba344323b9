/*
 * Feeds three units of replication statements into the metrics collector. It checks both the
 * global report and a windowed report that is pushed to a callback. Publishing is set up with
 * windows of two units, and the callback copies each window's report into a queue. The finally
 * block passes zero and null, so publishing is switched off again for later tests.
 */
package com.alvitra.ds.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ReplicationSourceMetricsTest {

    /** Units count into the global report, and each window of two units is published. */
    @Test
    public void metricsCountWhatPasses() throws InterruptedException {
        ReplicationSourceMetrics metrics = new ReplicationSourceMetrics();
        BlockingQueue<ReplicationSourceMetrics.ReplicationSourceMetricsReportFacet> published = new ArrayBlockingQueue<>(10);
        metrics.setPublishMetricsParameters("test", 0, 2, (aggregator, info) -> published.add(aggregator.toReport()));
        try {
            // Three statements in one unit: two inserts and one update.
            metrics.addMetric(ReplicationSourceMetrics.ReplicationSourceMetric.builder().addInsert().addInsert().addUpdate().build());
            metrics.addMetric(ReplicationSourceMetrics.ReplicationSourceMetric.builder().addDelete().build());
            metrics.addMetric(ReplicationSourceMetrics.ReplicationSourceMetric.builder().addTruncate().build());

            ReplicationSourceMetrics.ReplicationSourceMetricsReportFacet global = metrics.toReplicationSourceMetricsReport().getGlobal();
            assertEquals(3, global.getUnitsCount());
            // Statements summed over the three units: 3 + 1 + 1 = 5, of which 2 are inserts and 1
            // is a truncate.
            assertEquals(5, global.getTotal().getStatementsCount());
            assertEquals(2, global.getTotal().getInsertsCount());
            assertEquals(1, global.getTotal().getTruncatesCount());

            // The first window holds units one and two, so 3 + 1 = 4 statements. poll waits up to
            // ten seconds for the callback to run.
            ReplicationSourceMetrics.ReplicationSourceMetricsReportFacet window = published.poll(10, TimeUnit.SECONDS);
            assertEquals(2, window.getUnitsCount());
            assertEquals(4, window.getTotal().getStatementsCount());
            // The third unit alone does not fill a window, so nothing more is published.
            assertTrue(published.isEmpty());
        } finally {
            metrics.setPublishMetricsParameters("test", 0, 0, null);
        }
    }
}
