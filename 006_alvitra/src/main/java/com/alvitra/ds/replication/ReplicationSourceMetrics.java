/*
 * Collects replication source metrics for each unit: counts of inserts, updates, deletes and
 * truncates, and three timed intervals. It folds them into running totals and builds reports that
 * carry the totals and per-unit averages. A builder fills one ReplicationSourceMetric per unit,
 * and addMetric passes each one to a global aggregator and, once configured, to a
 * ReplicationMetricsPublisher that runs its own aggregator instance. Running totals reuse a
 * metric's end-time fields to hold summed durations and set its start times to zero, so the
 * duration getters on a total return sums. A null metric is counted as a rollback, not as a unit.
 */
package com.alvitra.ds.replication;

/**
 * Instance methods are synchronized on this object, so resets, additions, publisher changes and
 * report building do not interleave with each other.
 */
public class ReplicationSourceMetrics {

    /**
     * Holds one unit's counters and start/end timestamps. The same type also serves as a running
     * total, where each end field holds a summed duration and each start field is 0.
     */
    public static class ReplicationSourceMetric {

        /**
         * Only build() and the total aggregator set this field; the counter setters leave it
         * alone, so a metric made without build() keeps 0 here.
         */
        private long statementsCount;

        private long insertsCount;
        private long updatesCount;
        private long deletesCount;
        private long truncatesCount;

        /**
         * Each start/end pair is only read as a difference. The no-arg builder setters fill them
         * with System.currentTimeMillis values.
         */
        private long unitCommitStartTime;
        private long unitCommitEndTime;

        private long unitProcessingStartTime;
        private long unitProcessingEndTime;

        private long unitProcessingTargetStartTime;
        private long unitProcessingTargetEndTime;


        public long getStatementsCount() {
            return statementsCount;
        }

        public long getInsertsCount() {
            return insertsCount;
        }

        public long getUpdatesCount() {
            return updatesCount;
        }

        public long getDeletesCount() {
            return deletesCount;
        }

        public long getTruncatesCount() {
            return truncatesCount;
        }

        public long getUnitCommitStartTime() {
            return unitCommitStartTime;
        }

        public long getUnitCommitEndTime() {
            return unitCommitEndTime;
        }

        public long getUnitProcessingStartTime() {
            return unitProcessingStartTime;
        }

        public long getUnitProcessingEndTime() {
            return unitProcessingEndTime;
        }

        public long getUnitProcessingTargetStartTime() {
            return unitProcessingTargetStartTime;
        }

        public long getUnitProcessingTargetEndTime() {
            return unitProcessingTargetEndTime;
        }

        /**
         * For a per-unit metric this is end minus start. For a total whose start is 0, it is the
         * summed durations: units 100→130 and 200→250 give an end of 80 and a result of 80.
         */
        public long getUnitCommitTime() {
            return unitCommitEndTime - unitCommitStartTime;
        }

        public long getUnitProcessingTime() {
            return unitProcessingEndTime - unitProcessingStartTime;
        }

        public long getUnitProcessingTargetTime() {
            return unitProcessingTargetEndTime - unitProcessingTargetStartTime;
        }


        /**
         * The average constructor turns the counters to doubles and the pairs to durations, and
         * each is then divided by count in floating point. Total inserts 7 with count 2 gives 3.5.
         * A count of 0 or less returns the undivided values instead of dividing by zero.
         * statementsCount is divided here but left out of nothing else.
         */
        public ReplicationSourceMetricAverage average(long count) {
            ReplicationSourceMetricAverage result = new ReplicationSourceMetricAverage(this);
            if (count <= 0) {
                return result;
            }
            result.statementsCount = result.statementsCount / count;
            result.insertsCount = result.insertsCount / count;
            result.deletesCount = result.deletesCount / count;
            result.updatesCount = result.updatesCount / count;
            result.truncatesCount = result.truncatesCount / count;
            result.unitCommitTime = result.unitCommitTime / count;
            result.unitProcessingTargetTime = result.unitProcessingTargetTime / count;
            result.unitProcessingTime = result.unitProcessingTime / count;
            return result;
        }


        /**
         * Returns a new object holding the same primitive values, so changes to the copy do not
         * reach this metric.
         */
        public ReplicationSourceMetric copy() {
            return new ReplicationSourceMetric(this);
        }


        public ReplicationSourceMetric() {

        }


        /**
         * Copies all counters and all six timestamps field by field; statementsCount is copied as
         * stored, not recomputed.
         */
        public ReplicationSourceMetric(ReplicationSourceMetric metric) {
            this.statementsCount = metric.statementsCount;
            this.insertsCount = metric.insertsCount;
            this.updatesCount = metric.updatesCount;
            this.deletesCount = metric.deletesCount;
            this.truncatesCount = metric.truncatesCount;

            this.unitCommitStartTime = metric.unitCommitStartTime;
            this.unitCommitEndTime = metric.unitCommitEndTime;

            this.unitProcessingStartTime = metric.unitProcessingStartTime;
            this.unitProcessingEndTime = metric.unitProcessingEndTime;

            this.unitProcessingTargetStartTime = metric.unitProcessingTargetStartTime;
            this.unitProcessingTargetEndTime = metric.unitProcessingTargetEndTime;
        }


        public static ReplicationSourceMetricBuilder builder() {
            return new ReplicationSourceMetricBuilder();
        }

        /**
         * All fields are 0; the aggregator uses this in place of a null total.
         */
        public static ReplicationSourceMetric empty() {
            return new ReplicationSourceMetric();
        }


        /**
         * Mutates one metric instance and build() returns that same instance, not a copy. Builder
         * calls made after build() therefore change the metric already returned.
         */
        public static class ReplicationSourceMetricBuilder {
            private ReplicationSourceMetric metric = new ReplicationSourceMetric();

            private ReplicationSourceMetricBuilder() {

            }


            /**
             * The set* methods replace a counter, while the add* methods below increment it by
             * one.
             */
            public ReplicationSourceMetricBuilder setInsertsCount(long insertsCount) {
                metric.insertsCount = insertsCount;
                return this;
            }

            public ReplicationSourceMetricBuilder setUpdatesCount(long updatesCount) {
                metric.updatesCount = updatesCount;
                return this;
            }

            public ReplicationSourceMetricBuilder setDeletesCount(long deletesCount) {
                metric.deletesCount = deletesCount;
                return this;
            }

            public ReplicationSourceMetricBuilder setTruncatesCount(long truncatesCount) {
                metric.truncatesCount = truncatesCount;
                return this;
            }

            public ReplicationSourceMetricBuilder addInsert() {
                metric.insertsCount++;
                return this;
            }

            public ReplicationSourceMetricBuilder addDelete() {
                metric.deletesCount++;
                return this;
            }

            public ReplicationSourceMetricBuilder addUpdate() {
                metric.updatesCount++;
                return this;
            }

            public ReplicationSourceMetricBuilder addTruncate() {
                metric.truncatesCount++;
                return this;
            }

            /**
             * Maps each operation type to its counter. Any other constant reaches the default
             * branch and changes no counter. statementsCount is not touched until build().
             */
            public ReplicationSourceMetricBuilder addOperation(ReplicationOperationType operationType) {
                switch(operationType) {
                    case INSERT:
                        metric.insertsCount++;
                        break;
                    case DELETE:
                        metric.deletesCount++;
                        break;
                    case UPDATE:
                        metric.updatesCount++;
                        break;
                    case TRUNCATE:
                        metric.truncatesCount++;
                        break;
                    default:
                        break;
                }
                return this;
            }


            public ReplicationSourceMetricBuilder setUnitCommitStartTime(long unitCommitStartTime) {
                metric.unitCommitStartTime = unitCommitStartTime;
                return this;
            }

            public ReplicationSourceMetricBuilder setUnitCommitEndTime(long unitCommitEndTime) {
                metric.unitCommitEndTime = unitCommitEndTime;
                return this;
            }

            /**
             * The no-arg setters stamp the current wall-clock time in milliseconds through the
             * long overloads.
             */
            public ReplicationSourceMetricBuilder setUnitCommitStartTime() {
                setUnitCommitStartTime(System.currentTimeMillis());
                return this;
            }

            public ReplicationSourceMetricBuilder setUnitCommitEndTime() {
                setUnitCommitEndTime(System.currentTimeMillis());
                return this;
            }

            public ReplicationSourceMetricBuilder setUnitProcessingStartTime() {
                setUnitProcessingStartTime(System.currentTimeMillis());
                return this;
            }

            public ReplicationSourceMetricBuilder setUnitProcessingEndTime() {
                setUnitProcessingEndTime(System.currentTimeMillis());
                return this;
            }

            public ReplicationSourceMetricBuilder setUnitProcessingTargetStartTime() {
                setUnitProcessingTargetStartTime(System.currentTimeMillis());
                return this;
            }

            public ReplicationSourceMetricBuilder setUnitProcessingTargetEndTime() {
                setUnitProcessingTargetEndTime(System.currentTimeMillis());
                return this;
            }


            public ReplicationSourceMetricBuilder setUnitProcessingStartTime(long unitProcessingStartTime) {
                metric.unitProcessingStartTime = unitProcessingStartTime;
                return this;
            }

            public ReplicationSourceMetricBuilder setUnitProcessingEndTime(long unitProcessingEndTime) {
                metric.unitProcessingEndTime = unitProcessingEndTime;
                return this;
            }

            public ReplicationSourceMetricBuilder setUnitProcessingTargetStartTime(long unitProcessingTargetStartTime) {
                metric.unitProcessingTargetStartTime = unitProcessingTargetStartTime;
                return this;
            }

            public ReplicationSourceMetricBuilder setUnitProcessingTargetEndTime(long unitProcessingTargetEndTime) {
                metric.unitProcessingTargetEndTime = unitProcessingTargetEndTime;
                return this;
            }

            /**
             * Lets a caller read the in-progress commit end time before build().
             */
            public long getUnitCommitEndTime() {
                return metric.unitCommitEndTime;
            }

            public long getUnitProcessingTargetStartTime() {
                return metric.unitProcessingTargetStartTime;
            }

            /**
             * Pushes the processing end forward, so the processing duration grows by exactly
             * duration. Start 1000, end 1000, then adding 40 gives a duration of 40.
             */
            public void addUnitProcessingTime(long duration) {
                metric.unitProcessingEndTime += duration;
            }


            /**
             * statementsCount is recomputed from the four counters each time, overwriting any
             * earlier value: 3 inserts, 1 delete and 0 of the others give 4.
             */
            public ReplicationSourceMetric build() {
                metric.statementsCount = metric.insertsCount + metric.deletesCount + metric.updatesCount + metric.truncatesCount;
                return metric;
            }
        }

    }


    /**
     * Uses doubles so per-unit averages keep fractions that long division would drop.
     */
    public static class ReplicationSourceMetricAverage {

        private double statementsCount;

        private double insertsCount;
        private double updatesCount;
        private double deletesCount;
        private double truncatesCount;

        private double unitCommitTime;

        private double unitProcessingTime;

        private double unitProcessingTargetTime;


        public double getStatementsCount() {
            return statementsCount;
        }

        public double getInsertsCount() {
            return insertsCount;
        }

        public double getUpdatesCount() {
            return updatesCount;
        }

        public double getDeletesCount() {
            return deletesCount;
        }

        public double getTruncatesCount() {
            return truncatesCount;
        }


        public double getUnitCommitTime() {
            return unitCommitTime;
        }

        public double getUnitProcessingTime() {
            return unitProcessingTime;
        }

        public double getUnitProcessingTargetTime() {
            return unitProcessingTargetTime;
        }

        public ReplicationSourceMetricAverage() {

        }

        /**
         * The counters are widened to double and each interval becomes end minus start. For a
         * running total whose starts are 0, this yields the summed durations.
         */
        public ReplicationSourceMetricAverage(ReplicationSourceMetric metric) {
            this.statementsCount = metric.statementsCount;
            this.insertsCount = metric.insertsCount;
            this.updatesCount = metric.updatesCount;
            this.deletesCount = metric.deletesCount;
            this.truncatesCount = metric.truncatesCount;

            this.unitCommitTime = metric.unitCommitEndTime - metric.unitCommitStartTime;
            this.unitProcessingTime = metric.unitProcessingEndTime - metric.unitProcessingStartTime;
            this.unitProcessingTargetTime = metric.unitProcessingTargetEndTime - metric.unitProcessingTargetStartTime;
        }
    }


    /**
     * Keeps one mutable ReplicationSourceMetric as the running total, and add and remove change
     * and return that same object. It has no fields of its own.
     */
    static class ReplicationSourceMetricsAggregatorTotal implements WindowMetricsQueue.MetricsAggregator<ReplicationSourceMetric, ReplicationSourceMetric> {

        /**
         * The first metric (aggregate null) is copied and each start/end pair becomes a duration
         * kept in the end field, with the start set to 0. Later metrics add their counters and
         * durations. A first unit 100→130 and a second 200→250 leave a commit end of 80.
         */
        @Override
        public ReplicationSourceMetric add(ReplicationSourceMetric aggregate, ReplicationSourceMetric metric, long newSize) {
            if (aggregate != null) {
                aggregate.statementsCount += metric.statementsCount;
                aggregate.insertsCount += metric.insertsCount;
                aggregate.updatesCount += metric.updatesCount;
                aggregate.deletesCount += metric.deletesCount;
                aggregate.truncatesCount += metric.truncatesCount;

                aggregate.unitCommitEndTime += (metric.unitCommitEndTime - metric.unitCommitStartTime);
                aggregate.unitProcessingEndTime += (metric.unitProcessingEndTime - metric.unitProcessingStartTime);
                aggregate.unitProcessingTargetEndTime += (metric.unitProcessingTargetEndTime - metric.unitProcessingTargetStartTime);
            } else {
                aggregate = new ReplicationSourceMetric(metric);
                aggregate.unitCommitEndTime -= aggregate.unitCommitStartTime;
                aggregate.unitCommitStartTime = 0;
                aggregate.unitProcessingEndTime -= aggregate.unitProcessingStartTime;
                aggregate.unitProcessingStartTime = 0;
                aggregate.unitProcessingTargetEndTime -= aggregate.unitProcessingTargetStartTime;
                aggregate.unitProcessingTargetStartTime = 0;
            }
            return aggregate;
        }

        /**
         * Returns null when the window becomes empty (newSize 0) or when no total is held.
         * Otherwise it subtracts the leaving metric's counters and its end-minus-start durations
         * from the summed fields.
         */
        @Override
        public ReplicationSourceMetric remove(ReplicationSourceMetric aggregate, ReplicationSourceMetric metric, long newSize) {
            if (newSize == 0 || aggregate == null) {
                return null;
            }
            if (aggregate != null) {
                aggregate.statementsCount -= metric.statementsCount;
                aggregate.insertsCount -= metric.insertsCount;
                aggregate.updatesCount -= metric.updatesCount;
                aggregate.deletesCount -= metric.deletesCount;
                aggregate.truncatesCount -= metric.truncatesCount;

                aggregate.unitCommitEndTime -= (metric.unitCommitEndTime - metric.unitCommitStartTime);
                aggregate.unitProcessingEndTime -= (metric.unitProcessingEndTime - metric.unitProcessingStartTime);
                aggregate.unitProcessingTargetEndTime -= (metric.unitProcessingTargetEndTime - metric.unitProcessingTargetStartTime);
            } else {
                aggregate = new ReplicationSourceMetric(metric);
                aggregate.unitCommitEndTime -= aggregate.unitCommitStartTime;
                aggregate.unitCommitStartTime = 0;
                aggregate.unitProcessingEndTime -= aggregate.unitProcessingStartTime;
                aggregate.unitProcessingStartTime = 0;
                aggregate.unitProcessingTargetEndTime -= aggregate.unitProcessingTargetStartTime;
                aggregate.unitProcessingTargetStartTime = 0;
            }
            return aggregate;
        }
    }

    /**
     * Counts units and rollbacks, keeps the running total, and tracks commit timestamps between
     * resets. It is used both as the global aggregator and as the publisher's aggregator.
     */
    public static class ReplicationSourceMetricsAggregator implements ReplicationMetricsPublisher.MetricsAggregator<ReplicationSourceMetric, ReplicationSourceMetricsReportFacet> {
        private long totalUnitsCount;
        private long totalRollbacksCount;
        /**
         * Stays null until the first non-null metric after a reset; toReport and copy substitute
         * an empty metric.
         */
        private ReplicationSourceMetric total;
        private ReplicationSourceMetricsAggregatorTotal aggregatorTotal = new ReplicationSourceMetricsAggregatorTotal();

        /**
         * A value of 0 means no timestamp has been recorded yet.
         */
        private long minTimestamp = 0;
        private long maxTimestamp = 0;

        /**
         * The wall-clock time of the last reset, reported as the start of the report window.
         */
        private long resetTime;

        /**
         * Clears every running value and marks now as the start of a new report window.
         */
        @Override
        public synchronized void reset() {
            resetTime = System.currentTimeMillis();

            total = null;
            totalRollbacksCount = 0;
            totalUnitsCount = 0;

            minTimestamp = 0;
            maxTimestamp = 0;
        }


        /**
         * A null metric only raises the rollback count. Otherwise the unit count goes up first, so
         * the total aggregator sees the new size. minTimestamp comes from the first metric with a
         * non-zero commit start, and maxTimestamp is the latest added metric's commit end, not the
         * largest one seen.
         */
        @Override
        public synchronized void addMetric(ReplicationSourceMetric metric) {
            if (metric == null) {
                totalRollbacksCount++;
                return;
            }
            totalUnitsCount++;
            total = aggregatorTotal.add(total, metric, totalUnitsCount);

            if (minTimestamp == 0) {
                minTimestamp = metric.getUnitCommitStartTime();
            }
            maxTimestamp = metric.getUnitCommitEndTime();
        }

        /**
         * Builds a snapshot holding an independent copy of the total, or an empty metric if there
         * is none, so the copy's total is never null. The total aggregator is shared because it
         * holds no state.
         */
        @Override
        public synchronized ReplicationSourceMetricsAggregator copy() {
            ReplicationSourceMetricsAggregator copy = new ReplicationSourceMetricsAggregator();
            copy.totalUnitsCount = totalUnitsCount;
            copy.totalRollbacksCount = totalRollbacksCount;
            copy.total = (total != null) ? total.copy() : ReplicationSourceMetric.empty();
            copy.aggregatorTotal = aggregatorTotal;
            copy.minTimestamp = minTimestamp;
            copy.maxTimestamp = maxTimestamp;

            copy.resetTime = resetTime;
            return copy;
        }

        /**
         * The report window runs from the last reset to now. Averages divide the total by the unit
         * count only, so rollbacks do not dilute them: 10 inserts over 4 units give 2.5. With no
         * units, the average holds the undivided zeros.
         */
        @Override
        public synchronized ReplicationSourceMetricsReportFacet toReport() {
            ReplicationSourceMetricsReportFacet global = new ReplicationSourceMetricsReportFacet();
            global.startTime = resetTime;
            global.endTime = System.currentTimeMillis();

            global.unitsCount = totalUnitsCount;
            global.rollbacksCount = totalRollbacksCount;

            global.minTimestamp = minTimestamp;
            global.maxTimestamp = maxTimestamp;

            // A copy, so metrics added later do not change a report already handed out.
            global.total = (total != null) ? total.copy() : ReplicationSourceMetric.empty();
            global.averageInUnits = global.total.average(totalUnitsCount);

            return global;
        }
    }


    /**
     * The aggregator fills this from its fields; only endTime can be changed afterwards through a
     * public setter.
     */
    public static class ReplicationSourceMetricsReportFacet {

        private long unitsCount;


        private long rollbacksCount;

        private long minTimestamp;
        private long maxTimestamp;

        private ReplicationSourceMetric total;
        private ReplicationSourceMetricAverage averageInUnits;
        private long startTime;
        private long endTime;


        public long getUnitsCount() {
            return unitsCount;
        }

        public long getRollbacksCount() {
            return rollbacksCount;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getMinTimestamp() {
            return minTimestamp;
        }

        public long getMaxTimestamp() {
            return maxTimestamp;
        }

        public ReplicationSourceMetricAverage getAverageInUnits() {
            return averageInUnits;
        }

        public ReplicationSourceMetric getTotal() {
            return total;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * Wraps the global facet; only toReplicationSourceMetricsReport sets it.
     */
    public static class ReplicationSourceMetricsReport {
        private ReplicationSourceMetricsReportFacet global;

        public ReplicationSourceMetricsReportFacet getGlobal() {
            return global;
        }
    }


    /**
     * Pairs a facet with the info of the publisher it came from.
     */
    public static class ReplicationSourceMetricWindowReport {
        private ReplicationSourceMetricsReportFacet facet;
        private ReplicationMetricsPublisher.PublisherInfo publisherInfo;


        public ReplicationSourceMetricWindowReport(ReplicationSourceMetricsReportFacet facet, ReplicationMetricsPublisher.PublisherInfo publisherInfo) {
            this.facet = facet;
            this.publisherInfo = publisherInfo;
        }

        public ReplicationSourceMetricsReportFacet getFacet() {
            return facet;
        }

        public ReplicationMetricsPublisher.PublisherInfo getPublisherInfo() {
            return publisherInfo;
        }
    }


    /**
     * Receives every metric for the life of this object and is cleared only by resetAll or
     * resetGlobal.
     */
    private ReplicationSourceMetricsAggregator aggregatorGlobal = new ReplicationSourceMetricsAggregator();
    private ReplicationMetricsPublisher<ReplicationSourceMetric, ReplicationSourceMetricsReportFacet> publisher;


    /**
     * Resetting here sets the global report window to start at construction.
     */
    public ReplicationSourceMetrics() {
        resetAll();
    }

    public synchronized void resetAll() {
        resetGlobal();
    }


    public synchronized void resetGlobal() {
        aggregatorGlobal.reset();
    }


    /**
     * A time window and unit count both of 0 stop and drop any publisher. Otherwise a new
     * publisher gets its own aggregator, separate from the global one, and both windows are set
     * before start(). An existing publisher has its windows updated in place, and its consumer is
     * replaced only when a non-null one is passed.
     */
    public synchronized void setPublishMetricsParameters(String name, long timeWindow, long unitCount,
                                                         ReplicationMetricsPublisher.ReplicationMetricsPublisherConsumer<ReplicationSourceMetric, ReplicationSourceMetricsReportFacet> consumer) {
        if (timeWindow == 0 && unitCount == 0) {
            if (publisher != null) {
                publisher.stop();
                publisher = null;
            }
        } else {
            if (publisher == null) {
                publisher = new ReplicationMetricsPublisher<>(name, new ReplicationSourceMetricsAggregator(), consumer);
                publisher.setTimeWindow(timeWindow);
                publisher.setCountWindow(unitCount);
                publisher.start();
            } else {
                if (consumer != null) {
                    publisher.setConsumer(consumer);
                }
                publisher.setTimeWindow(timeWindow);
                publisher.setCountWindow(unitCount);
            }
        }
    }

    /**
     * The same instance, including null for a rollback, goes to the global aggregator and then to
     * the publisher if one is running.
     */
    public synchronized void addMetric(ReplicationSourceMetric metric) {
        aggregatorGlobal.addMetric(metric);
        if (publisher != null) {
            publisher.addMetric(metric);
        }

    }

    /**
     * Reports only the global aggregator; windowed results leave through the publisher's consumer
     * instead.
     */
    public synchronized ReplicationSourceMetricsReport toReplicationSourceMetricsReport() {
        ReplicationSourceMetricsReport report = new ReplicationSourceMetricsReport();
        report.global = aggregatorGlobal.toReport();
        return report;
    }


}
