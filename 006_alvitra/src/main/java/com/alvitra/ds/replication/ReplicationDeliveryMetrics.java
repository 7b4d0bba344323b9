/*
 * Gathers delivery metrics for replicated batches and rolls them up into running totals, per-batch
 * and per-unit averages, first and last timestamps, and smallest and largest metrics per named
 * comparator. Each batch yields one ReplicationDeliveryMetric from its builder, which sums
 * per-operation-type arrays into scalar counts and then subtracts unprocessed and failed work. The
 * outer class feeds each metric to a global aggregator and, when publishing is configured, to a
 * ReplicationMetricsPublisher that owns a second aggregator. Each aggregator keeps its total
 * through ReplicationDeliveryMetricsAggregatorTotal, which stores accumulated durations in the
 * end-time fields and leaves the start times at zero. toReport copies this state into a
 * ReplicaMetricsReportFacet.
 */
package com.alvitra.ds.replication;

import com.alvitra.lib.utils.Pair;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one global aggregator for the object's whole life and at most one publisher, which is null
 * whenever publishing is switched off. Public methods that touch either are synchronized on this
 * object.
 */
public class ReplicationDeliveryMetrics {

    /**
     * Metric for one delivered batch. Every per-type array is indexed by ReplicationOperationType
     * ordinal and has one slot per enum constant. The unprocessed and failed maps may be null, and
     * every reader in this class checks for that before using them.
     */
    public static class ReplicationDeliveryMetric {

        private long unitsCount;
        private long statementsCount;
        /**
         * Statement counts per operation type. When the metric comes from build(), each slot has
         * its unprocessed and failed counts already subtracted.
         */
        private long[] statementsMap;
        /**
         * Summed statement times per operation type, as passed to addStatementTime. The averaging
         * methods divide each slot by the matching statementsMap count.
         */
        private long[] statementsMapTime;
        private long[] discardedStatementsMap;
        private long discardedStatementsCount;
        private long[] ignoredStatementsMap;
        private long ignoredStatementsCount;

        private long batchSizeInBytes;

        /**
         * These hold raw timestamps on a single batch metric. On a total made by
         * ReplicationDeliveryMetricsAggregatorTotal, the start fields are zero and the end fields
         * hold summed durations.
         */
        private long batchReadStartTime;
        private long batchReadEndTime;
        private long deliveryStartTime;
        private long deliveryEndTime;
        /**
         * Part of the delivery time that getNetworkTime subtracts from the delivery duration.
         */
        private long targetProcessingTime;

        /**
         * Gross counts that build() subtracts from unitsCount and statementsCount. The statement
         * count is derived from unprocessedStatementsMap, because the builder has no setter for
         * it.
         */
        private long unprocessedUnitsCount;
        private long unprocessedStatementsCount;
        private long[] unprocessedStatementsMap;

        /**
         * failedUnitsCount is set directly. failedStatementsCount is summed from
         * failedStatementsMap during build().
         */
        private long failedUnitsCount;
        private long failedStatementsCount;
        private long[] failedStatementsMap;

        /**
         * Deep copy: every array is copied, so the total aggregator and the averaging code can
         * change the copy without touching the source. The four always-present arrays must be
         * non-null, or Arrays.copyOf throws NullPointerException. Metrics from empty() or build()
         * always have them.
         */
        public ReplicationDeliveryMetric(ReplicationDeliveryMetric metric) {
            this.unitsCount = metric.unitsCount;
            this.statementsCount = metric.statementsCount;
            this.statementsMap = Arrays.copyOf(metric.statementsMap, metric.statementsMap.length);
            this.statementsMapTime = Arrays.copyOf(metric.statementsMapTime, metric.statementsMapTime.length);
            this.discardedStatementsMap = Arrays.copyOf(metric.discardedStatementsMap, metric.discardedStatementsMap.length);
            this.discardedStatementsCount = metric.discardedStatementsCount;
            this.ignoredStatementsMap = Arrays.copyOf(metric.ignoredStatementsMap, metric.ignoredStatementsMap.length);
            this.ignoredStatementsCount = metric.ignoredStatementsCount;
            this.batchSizeInBytes = metric.batchSizeInBytes;
            this.batchReadStartTime = metric.batchReadStartTime;
            this.batchReadEndTime = metric.batchReadEndTime;
            this.deliveryStartTime = metric.deliveryStartTime;
            this.deliveryEndTime = metric.deliveryEndTime;
            this.targetProcessingTime = metric.targetProcessingTime;
            this.unprocessedUnitsCount = metric.unprocessedUnitsCount;
            this.unprocessedStatementsCount = metric.unprocessedStatementsCount;
            // A null map stays null, so readers can still tell that no unprocessed or failed
            // breakdown was given.
            this.unprocessedStatementsMap = metric.unprocessedStatementsMap != null ? Arrays.copyOf(metric.unprocessedStatementsMap, metric.unprocessedStatementsMap.length) : null;
            this.failedUnitsCount = metric.failedUnitsCount;
            this.failedStatementsCount = metric.failedStatementsCount;
            this.failedStatementsMap = metric.failedStatementsMap != null ? Arrays.copyOf(metric.failedStatementsMap, metric.failedStatementsMap.length) : null;
        }

        /**
         * Private, so instances come only from empty(), the builder, or the copy constructor. Each
         * of these sets the four per-type arrays.
         */
        private ReplicationDeliveryMetric() {
        }

        /**
         * Zero metric with zero-filled per-type arrays and null unprocessed and failed maps.
         * toReport uses it when nothing has been added since the last reset.
         */
        public static ReplicationDeliveryMetric empty() {
            ReplicationDeliveryMetric metric = new ReplicationDeliveryMetric();
            metric.unitsCount = 0;
            metric.statementsCount = 0;
            metric.statementsMap = new long[ReplicationOperationType.values().length];
            metric.statementsMapTime = new long[ReplicationOperationType.values().length];
            metric.discardedStatementsMap = new long[ReplicationOperationType.values().length];
            metric.discardedStatementsCount = 0;
            metric.ignoredStatementsMap = new long[ReplicationOperationType.values().length];
            metric.ignoredStatementsCount = 0;
            metric.batchSizeInBytes = 0;
            metric.batchReadStartTime = 0;
            metric.batchReadEndTime = 0;
            metric.deliveryStartTime = 0;
            metric.deliveryEndTime = 0;
            metric.targetProcessingTime = 0;
            metric.unprocessedUnitsCount = 0;
            metric.unprocessedStatementsCount = 0;
            metric.unprocessedStatementsMap = null;
            metric.failedUnitsCount = 0;
            metric.failedStatementsCount = 0;
            metric.failedStatementsMap = null;
            return metric;
        }

        /**
         * Same deep copy as the copy constructor. toReport and the aggregator copy use it so that
         * later aggregation does not reach the returned object.
         */
        public ReplicationDeliveryMetric copy() {
            return new ReplicationDeliveryMetric(this);
        }

        /**
         * Averages over size metrics; toReport passes totalCount. The work happens on a double
         * copy, so results keep their fractions and this metric is left unchanged. If size is zero
         * or less, the copy comes back undivided. Discarded, ignored, unprocessed and failed
         * scalar counts, the start times and the failed map are never divided.
         */
        public ReplicationDeliveryMetricAverage averageInBatches(long size) {
            ReplicationDeliveryMetricAverage metric = new ReplicationDeliveryMetricAverage(this);

            if (size <= 0) {
                return metric;
            }

            // Turns summed time into time per statement of each type. If statementsCount is zero,
            // the times keep their summed values.
            if (metric.statementsCount > 0) {
                // This loop must run before the counts are divided by size, because it needs the
                // undivided count as its divisor. Example: INSERT count 10 and time 50 give 5 per
                // statement; with size 2 the count then becomes 5.
                for (int i = 0; i < metric.statementsMapTime.length; i++) {
                    double c = metric.statementsMap[i];
                    // A type with no statements gets time 0 rather than a division by zero.
                    if (c > 0) {
                        metric.statementsMapTime[i] = metric.statementsMapTime[i] / c;
                    } else {
                        metric.statementsMapTime[i] = 0;
                    }
                }
            }

            for (int i = 0; i < metric.statementsMap.length; i++) {
                metric.statementsMap[i] = metric.statementsMap[i] / size;
            }

            // Null when no metric in the total carried an unprocessed breakdown.
            if (metric.unprocessedStatementsMap != null) {
                for (int i = 0; i < metric.unprocessedStatementsMap.length; i++) {
                    metric.unprocessedStatementsMap[i] = metric.unprocessedStatementsMap[i] / size;
                }
            }

            // On a total, the start times are zero and the end fields hold summed durations, so
            // dividing an end field gives the mean duration per batch. Example: deliveryEndTime
            // 300 over size 3 gives a mean delivery time of 100.
            metric.unitsCount = metric.unitsCount / size;
            metric.statementsCount = metric.statementsCount / size;
            metric.batchSizeInBytes = metric.batchSizeInBytes / size;
            metric.batchReadEndTime = metric.batchReadEndTime / size;
            metric.deliveryEndTime = metric.deliveryEndTime / size;
            metric.targetProcessingTime = metric.targetProcessingTime / size;

            return metric;
        }

        /**
         * Mixed averages. Statement counts and the delivery and target times are per unit; bytes,
         * batch read time and unitsCount are per metric, using size. Example: units 20, statements
         * 100, size 4 gives 5 statements per unit and 5 units per batch. Runs on a double copy,
         * and size zero or less returns the copy undivided.
         */
        public ReplicationDeliveryMetricAverage averageInUnits(long size) {
            ReplicationDeliveryMetricAverage metric = new ReplicationDeliveryMetricAverage(this);

            if (size <= 0) {
                return metric;
            }

            // Same per-statement time conversion as in averageInBatches. It must run before
            // statementsMap is divided further down.
            if (metric.statementsCount > 0) {
                for (int i = 0; i < metric.statementsMapTime.length; i++) {
                    double c = metric.statementsMap[i];
                    if (c > 0) {
                        metric.statementsMapTime[i] = metric.statementsMapTime[i] / c;
                    } else {
                        metric.statementsMapTime[i] = 0;
                    }
                }
            }

            // Divides by the undivided unit total. When unitsCount is zero, the per-type maps keep
            // their summed values.
            if (metric.unitsCount > 0) {
                for (int i = 0; i < metric.statementsMap.length; i++) {
                    metric.statementsMap[i] = metric.statementsMap[i] / metric.unitsCount;
                }

                if (metric.unprocessedStatementsMap != null) {
                    for (int i = 0; i < metric.unprocessedStatementsMap.length; i++) {
                        metric.unprocessedStatementsMap[i] = metric.unprocessedStatementsMap[i] / metric.unitsCount;
                    }
                }
            }

            // The per-unit scalars are zeroed when there are no units, which avoids a division by
            // zero.
            if (metric.unitsCount > 0) {
                metric.statementsCount = metric.statementsCount / metric.unitsCount;
                metric.deliveryEndTime = metric.deliveryEndTime / metric.unitsCount;
                metric.targetProcessingTime = metric.targetProcessingTime / metric.unitsCount;
            } else {
                metric.statementsCount = 0;
                metric.deliveryEndTime = 0;
                metric.targetProcessingTime = 0;
            }

            // unitsCount is divided last because the per-unit divisions above need its undivided
            // value.
            metric.batchSizeInBytes = metric.batchSizeInBytes / size;
            metric.batchReadEndTime = metric.batchReadEndTime / size;
            metric.unitsCount = metric.unitsCount / size;

            return metric;
        }

        public long getUnitsCount() {
            return unitsCount;
        }

        public long getStatementsCount() {
            return statementsCount;
        }

        public long[] getStatementsMap() {
            return statementsMap;
        }

        public long[] getStatementsMapTime() {
            return statementsMapTime;
        }

        public long[] getDiscardedStatementsMap() {
            return discardedStatementsMap;
        }

        public long getDiscardedStatementsCount() {
            return discardedStatementsCount;
        }

        public long[] getIgnoredStatementsMap() {
            return ignoredStatementsMap;
        }

        public long getIgnoredStatementsCount() {
            return ignoredStatementsCount;
        }

        public long getBatchSizeInBytes() {
            return batchSizeInBytes;
        }

        public long getDeliveryStartTime() {
            return deliveryStartTime;
        }

        public long getDeliveryEndTime() {
            return deliveryEndTime;
        }

        public long getTargetProcessingTime() {
            return targetProcessingTime;
        }

        /**
         * On a total, deliveryStartTime is zero, so this returns the summed delivery duration.
         */
        public long getDeliveryTime() {
            return (deliveryEndTime - deliveryStartTime);
        }

        /**
         * Delivery duration minus the time the target spent processing. Example: start 1000, end
         * 1250 and target 200 give 50.
         */
        public long getNetworkTime() {
            return (deliveryEndTime - deliveryStartTime - targetProcessingTime);
        }

        public long getBatchReadTime() {
            return (batchReadEndTime - batchReadStartTime);
        }

        public long getBatchReadStartTime() {
            return batchReadStartTime;
        }

        public long getBatchReadEndTime() {
            return batchReadEndTime;
        }

        public long getUnprocessedUnitsCount() {
            return unprocessedUnitsCount;
        }

        public long getUnprocessedStatementsCount() {
            return unprocessedStatementsCount;
        }

        public long[] getUnprocessedStatementsMap() {
            return unprocessedStatementsMap;
        }

        public long getFailedUnitsCount() {
            return failedUnitsCount;
        }

        public long getFailedStatementsCount() {
            return failedStatementsCount;
        }

        public long[] getFailedStatementsMap() {
            return failedStatementsMap;
        }

        /**
         * The only way to get a builder, since its constructor is private.
         */
        public static ReplicationDeliveryMetricBuilder builder() {
            return new ReplicationDeliveryMetricBuilder();
        }

        /**
         * Writes straight into one metric instance. build() returns that same instance, not a
         * copy, so setter calls after build() change the built metric. The three Temp arrays stage
         * per-type values that count only once committed and can be dropped with the reset
         * methods.
         */
        public static class ReplicationDeliveryMetricBuilder {
            private ReplicationDeliveryMetric metric = new ReplicationDeliveryMetric();
            private long[] statementsTimeTemp;
            private long[] discardedStatementsMapTemp;
            private long[] ignoredStatementsMapTemp;

            private ReplicationDeliveryMetricBuilder() {
            }

            /**
             * Gross unit count. build() subtracts unprocessed and failed unit counts from it when
             * the matching statement counts are positive.
             */
            public ReplicationDeliveryMetricBuilder setUnitsCount(long unitsCount) {
                metric.unitsCount = unitsCount;
                return this;
            }

            public ReplicationDeliveryMetricBuilder setBatchSizeInBytes(long batchSizeInBytes) {
                metric.batchSizeInBytes = batchSizeInBytes;
                return this;
            }

            public ReplicationDeliveryMetricBuilder setBatchReadStartTime(long batchReadStartTime) {
                metric.batchReadStartTime = batchReadStartTime;
                return this;
            }

            public ReplicationDeliveryMetricBuilder setBatchReadEndTime(long batchReadEndTime) {
                metric.batchReadEndTime = batchReadEndTime;
                return this;
            }

            public ReplicationDeliveryMetricBuilder setDeliveryStartTime(long deliveryStartTime) {
                metric.deliveryStartTime = deliveryStartTime;
                return this;
            }

            public ReplicationDeliveryMetricBuilder setDeliveryEndTime(long deliveryEndTime) {
                metric.deliveryEndTime = deliveryEndTime;
                return this;
            }

            public ReplicationDeliveryMetricBuilder setTargetProcessingTime(long targetProcessingTime) {
                metric.targetProcessingTime = targetProcessingTime;
                return this;
            }

            /**
             * Stored by reference, not copied. build() subtracts the unprocessed and failed counts
             * from this array in place, so the caller's array changes too. The array needs one
             * slot per ReplicationOperationType constant, because build() indexes it by ordinal.
             */
            public ReplicationDeliveryMetricBuilder setStatementsMap(long[] statementsMap) {
                metric.statementsMap = statementsMap;
                return this;
            }

            public ReplicationDeliveryMetricBuilder setStatementsMapTime(long[] statementsMapTime) {
                metric.statementsMapTime = statementsMapTime;
                return this;
            }

            /**
             * Adds time to the metric straight away and creates the array on first use. It returns
             * void, so it cannot be chained.
             */
            public void addStatementTime(ReplicationOperationType type, long time) {
                if (metric.statementsMapTime == null) {
                    metric.statementsMapTime = new long[ReplicationOperationType.values().length];
                }
                metric.statementsMapTime [ type.ordinal() ] += time;
            }

            public ReplicationDeliveryMetricBuilder setUnprocessedUnitsCount(long unprocessedUnitsCount) {
                metric.unprocessedUnitsCount = unprocessedUnitsCount;
                return this;
            }

            /**
             * Stored by reference. Its entries for the six counted types are summed into
             * unprocessedStatementsCount during build().
             */
            public ReplicationDeliveryMetricBuilder setUnprocessedStatementsMap(long[] unprocessedStatementsMap) {
                metric.unprocessedStatementsMap = unprocessedStatementsMap;
                return this;
            }

            public ReplicationDeliveryMetricBuilder setFailedUnitsCount(long failedUnitsCount) {
                metric.failedUnitsCount = failedUnitsCount;
                return this;
            }

            /**
             * Lets the caller read the failed unit count before build().
             */
            public long getFailedUnitsCount() {
                return metric.failedUnitsCount;
            }

            public ReplicationDeliveryMetricBuilder setFailedStatementsMap(long[] failedStatementsMap) {
                metric.failedStatementsMap = failedStatementsMap;
                return this;
            }

            /**
             * Fills any missing per-type array with zeros, derives the scalar counts from the
             * maps, and then subtracts unprocessed and failed work. The counts are added onto the
             * current field values.
             */
            public ReplicationDeliveryMetric build() {
                if (metric.statementsMap == null) {
                    metric.statementsMap = new long[ReplicationOperationType.values().length];
                }
                if (metric.statementsMapTime == null) {
                    metric.statementsMapTime = new long[ReplicationOperationType.values().length];
                }
                if (metric.discardedStatementsMap == null) {
                    metric.discardedStatementsMap = new long[ReplicationOperationType.values().length];
                }
                if (metric.ignoredStatementsMap == null) {
                    metric.ignoredStatementsMap = new long[ReplicationOperationType.values().length];
                }
                // Only the six listed types add to the scalar counts. TRANSACTION and BATCH slots
                // are left out even when they hold values. Example: insert 3 and transaction 1
                // give statementsCount 3.
                for (ReplicationOperationType type: ReplicationOperationType.values()) {
                    switch (type) {
                        case INSERT:
                        case DELETE:
                        case UPDATE:
                        case TRUNCATE:
                        case SQL:
                        case OTHER:
                            metric.statementsCount = metric.statementsCount + metric.statementsMap[type.ordinal()];
                            metric.discardedStatementsCount = metric.discardedStatementsCount + metric.discardedStatementsMap[type.ordinal()];
                            metric.ignoredStatementsCount = metric.ignoredStatementsCount + metric.ignoredStatementsMap[type.ordinal()];

                            // A null map adds nothing, so its scalar count stays at zero.
                            if (metric.unprocessedStatementsMap != null) {
                                metric.unprocessedStatementsCount = metric.unprocessedStatementsCount + metric.unprocessedStatementsMap[type.ordinal()];
                            }
                            if (metric.failedStatementsMap != null) {
                                metric.failedStatementsCount = metric.failedStatementsCount + metric.failedStatementsMap[type.ordinal()];
                            }
                            break;

                        case TRANSACTION:
                        case BATCH:
                    }
                }

                // Runs after the summing because it tests the derived unprocessed and failed
                // statement counts.
                subtractUnprocessedUnitsAndStatements();

                return metric;
            }

            /**
             * Each subtraction runs only when its statement count is positive, and then unit
             * counts are subtracted too. Example: units 10, statements 40, unprocessed units 2 and
             * unprocessed INSERT 5 give units 8, statements 35 and an INSERT count reduced by 5.
             */
            private void subtractUnprocessedUnitsAndStatements() {
                if (metric.unprocessedStatementsCount > 0) {
                    metric.statementsCount = metric.statementsCount - metric.unprocessedStatementsCount;
                    metric.unitsCount = metric.unitsCount - metric.unprocessedUnitsCount;

                    if (metric.unprocessedStatementsMap != null) {
                        // This loop covers every ordinal, TRANSACTION and BATCH included, unlike
                        // the summing loop in build().
                        for (int i = 0 ; i < metric.unprocessedStatementsMap.length ; i++) {
                            metric.statementsMap[ i ] -= metric.unprocessedStatementsMap[ i ];
                        }
                    }
                }
                if (metric.failedStatementsCount > 0) {
                    metric.statementsCount = metric.statementsCount - metric.failedStatementsCount;
                    metric.unitsCount = metric.unitsCount - metric.failedUnitsCount;

                    if (metric.failedStatementsMap != null) {
                        for (int i = 0 ; i < metric.failedStatementsMap.length ; i++) {
                            metric.statementsMap[ i ] -= metric.failedStatementsMap[ i ];
                        }
                    }
                }
            }

            /**
             * Staged time that stays out of the metric until commitStatementsTimeTemp runs.
             */
            public void addStatementTimeTemp(ReplicationOperationType operationType, long duration) {
                if (statementsTimeTemp == null) {
                    statementsTimeTemp = new long[ReplicationOperationType.values().length];
                }
                statementsTimeTemp[operationType.ordinal()] += duration;
            }

            /**
             * Adds each staged slot through addStatementTime and then clears the staging array, so
             * a second commit adds nothing. If nothing was staged, it does nothing.
             */
            public void commitStatementsTimeTemp() {
                if (statementsTimeTemp == null) {
                    return;
                }
                for (ReplicationOperationType operationType: ReplicationOperationType.values()) {
                    addStatementTime(operationType, statementsTimeTemp[operationType.ordinal()]);
                }
                statementsTimeTemp = null;
            }

            /**
             * Drops the staged times so they never reach the metric.
             */
            public void resetStatementsTimeTemp() {
                statementsTimeTemp = null;
            }

            /**
             * Stages one more discarded statement of this type. build() sees it only after
             * commitDiscardedIgnoredStatementTemp.
             */
            public ReplicationDeliveryMetricBuilder incrementDiscardedStatementTemp(ReplicationOperationType operationType) {
                if (discardedStatementsMapTemp == null) {
                    discardedStatementsMapTemp = new long[ReplicationOperationType.values().length];
                }
                discardedStatementsMapTemp[operationType.ordinal()] += 1;
                return this;
            }

            public ReplicationDeliveryMetricBuilder incrementIgnoredStatementTemp(ReplicationOperationType operationType) {
                if (ignoredStatementsMapTemp == null) {
                    ignoredStatementsMapTemp = new long[ReplicationOperationType.values().length];
                }
                ignoredStatementsMapTemp[operationType.ordinal()] += 1;
                return this;
            }

            /**
             * Merges each staged array into the metric map, creating that map if needed, and then
             * clears the staged array. The scalar counts come from these maps in build(), so a
             * commit after build() does not change them.
             */
            public void commitDiscardedIgnoredStatementTemp() {
                if (discardedStatementsMapTemp != null) {
                    if (metric.discardedStatementsMap == null) {
                        metric.discardedStatementsMap = new long[ReplicationOperationType.values().length];
                    }
                    for (ReplicationOperationType operationType: ReplicationOperationType.values()) {
                        metric.discardedStatementsMap[operationType.ordinal()] += discardedStatementsMapTemp[operationType.ordinal()];
                    }
                    discardedStatementsMapTemp = null;
                }
                if (ignoredStatementsMapTemp != null) {
                    if (metric.ignoredStatementsMap == null) {
                        metric.ignoredStatementsMap = new long[ReplicationOperationType.values().length];
                    }
                    for (ReplicationOperationType operationType: ReplicationOperationType.values()) {
                        metric.ignoredStatementsMap[operationType.ordinal()] += ignoredStatementsMapTemp[operationType.ordinal()];
                    }
                    ignoredStatementsMapTemp = null;
                }
            }

            /**
             * Drops both staged arrays without merging them.
             */
            public void resetDiscardedIgnoredStatementsMapTemp() {
                discardedStatementsMapTemp = null;
                ignoredStatementsMapTemp = null;
            }
        }

        /**
         * Makes a per-type count array indexed by ordinal. Each setter overwrites its slot rather
         * than adding to it. build() returns the internal array itself, so later calls change any
         * metric that was given it.
         */
        public static class StatementMapBuilder {
            private final long[] statementsMap = new long[ReplicationOperationType.values().length];

            public StatementMapBuilder insert(long count) {
                statementsMap[ReplicationOperationType.INSERT.ordinal()] = count;
                return this;
            }

            public StatementMapBuilder delete(long count) {
                statementsMap[ReplicationOperationType.DELETE.ordinal()] = count;
                return this;
            }

            public StatementMapBuilder update(long count) {
                statementsMap[ReplicationOperationType.UPDATE.ordinal()] = count;
                return this;
            }

            public StatementMapBuilder truncate(long count) {
                statementsMap[ReplicationOperationType.TRUNCATE.ordinal()] = count;
                return this;
            }

            public StatementMapBuilder transaction(long count) {
                statementsMap[ReplicationOperationType.TRANSACTION.ordinal()] = count;
                return this;
            }

            public StatementMapBuilder batch(long count) {
                statementsMap[ReplicationOperationType.BATCH.ordinal()] = count;
                return this;
            }

            public StatementMapBuilder sql(long count) {
                statementsMap[ReplicationOperationType.SQL.ordinal()] = count;
                return this;
            }

            public StatementMapBuilder other(long count) {
                statementsMap[ReplicationOperationType.OTHER.ordinal()] = count;
                return this;
            }

            public long[] build() {
                return statementsMap;
            }
        }
    }

    /**
     * Double-valued mirror of a metric. The averaging methods create one and then divide its
     * fields in place.
     */
    public static class ReplicationDeliveryMetricAverage {
        private double unitsCount;
        private double statementsCount;
        private double[] statementsMap;
        private double[] statementsMapTime;
        private double[] discardedStatementsMap;
        private double discardedStatementsCount;
        private double[] ignoredStatementsMap;
        private double ignoredStatementsCount;

        private double batchSizeInBytes;

        private double batchReadStartTime;
        private double batchReadEndTime;
        private double deliveryStartTime;
        private double deliveryEndTime;
        private double targetProcessingTime;

        private double unprocessedUnitsCount;
        private double unprocessedStatementsCount;
        private double[] unprocessedStatementsMap;

        private double failedUnitsCount;
        private double failedStatementsCount;
        private double[] failedStatementsMap;

        /**
         * Copies every per-type array into a new double array. The unprocessed and failed maps
         * stay null when the source has none.
         */
        public ReplicationDeliveryMetricAverage(ReplicationDeliveryMetric metric) {
            // Long values are widened to double. Values above 2^53 can lose precision.
            this.unitsCount = metric.unitsCount;
            this.statementsCount = metric.statementsCount;
            this.discardedStatementsCount = metric.discardedStatementsCount;
            this.ignoredStatementsCount = metric.ignoredStatementsCount;
            this.batchSizeInBytes = metric.batchSizeInBytes;
            this.batchReadStartTime = metric.batchReadStartTime;
            this.batchReadEndTime = metric.batchReadEndTime;
            this.deliveryStartTime = metric.deliveryStartTime;
            this.deliveryEndTime = metric.deliveryEndTime;
            this.targetProcessingTime = metric.targetProcessingTime;
            this.unprocessedUnitsCount = metric.unprocessedUnitsCount;
            this.unprocessedStatementsCount = metric.unprocessedStatementsCount;
            this.failedUnitsCount = metric.failedUnitsCount;
            this.failedStatementsCount = metric.failedStatementsCount;

            // Copied element by element, because a long array cannot be copied into a double array
            // with Arrays.copyOf.
            this.statementsMap = new double[metric.statementsMap.length];
            for (int i = 0 ; i < statementsMap.length ; i++) {
                statementsMap[i] = metric.statementsMap[i];
            }

            this.statementsMapTime = new double[metric.statementsMapTime.length];
            for (int i = 0 ; i < statementsMapTime.length ; i++) {
                statementsMapTime[i] = metric.statementsMapTime[i];
            }

            this.discardedStatementsMap = new double[metric.discardedStatementsMap.length];
            for (int i = 0 ; i < discardedStatementsMap.length ; i++) {
                discardedStatementsMap[i] = metric.discardedStatementsMap[i];
            }

            this.ignoredStatementsMap = new double[metric.ignoredStatementsMap.length];
            for (int i = 0 ; i < ignoredStatementsMap.length ; i++) {
                ignoredStatementsMap[i] = metric.ignoredStatementsMap[i];
            }

            if (metric.unprocessedStatementsMap != null) {
                unprocessedStatementsMap = new double[metric.unprocessedStatementsMap.length];
                for (int i = 0; i < unprocessedStatementsMap.length; i++) {
                    unprocessedStatementsMap[i] = metric.unprocessedStatementsMap[i];
                }
            }

            if (metric.failedStatementsMap != null) {
                failedStatementsMap = new double[metric.failedStatementsMap.length];
                for (int i = 0; i < failedStatementsMap.length; i++) {
                    failedStatementsMap[i] = metric.failedStatementsMap[i];
                }
            }
        }

        public double getUnitsCount() {
            return unitsCount;
        }

        public double getStatementsCount() {
            return statementsCount;
        }

        public double[] getStatementsMap() {
            return statementsMap;
        }

        public double[] getStatementsMapTime() {
            return statementsMapTime;
        }

        public double[] getDiscardedStatementsMap() {
            return discardedStatementsMap;
        }

        public double getDiscardedStatementsCount() {
            return discardedStatementsCount;
        }

        public double[] getIgnoredStatementsMap() {
            return ignoredStatementsMap;
        }

        public double getIgnoredStatementsCount() {
            return ignoredStatementsCount;
        }

        public double getBatchSizeInBytes() {
            return batchSizeInBytes;
        }

        public double getBatchReadStartTime() {
            return batchReadStartTime;
        }

        public double getBatchReadEndTime() {
            return batchReadEndTime;
        }

        public double getDeliveryStartTime() {
            return deliveryStartTime;
        }

        public double getDeliveryEndTime() {
            return deliveryEndTime;
        }

        public double getTargetProcessingTime() {
            return targetProcessingTime;
        }

        public double getUnprocessedUnitsCount() {
            return unprocessedUnitsCount;
        }

        public double getUnprocessedStatementsCount() {
            return unprocessedStatementsCount;
        }

        public double[] getUnprocessedStatementsMap() {
            return unprocessedStatementsMap;
        }

        /**
         * For averages taken from a total, the start time is zero, so this equals the averaged
         * end-time field.
         */
        public double getDeliveryTime() {
            return (deliveryEndTime - deliveryStartTime);
        }

        public double getNetworkTime() {
            return (deliveryEndTime - deliveryStartTime - targetProcessingTime);
        }

        public double getBatchReadTime() {
            return (batchReadEndTime - batchReadStartTime);
        }

        public double getFailedUnitsCount() {
            return failedUnitsCount;
        }
    }

    /**
     * Keeps a running sum of metrics. add and remove change the aggregate in place and return it.
     * The first add copies its metric, so later sums never change a metric the caller passed in.
     */
    static class ReplicationDeliveryMetricsAggregatorTotal implements WindowMetricsQueue.MetricsAggregator<ReplicationDeliveryMetric, ReplicationDeliveryMetric> {

        /**
         * Adds the metric's counts, arrays and target time to the aggregate. For each start/end
         * pair, it adds the metric's duration to the aggregate's end field. Example: aggregate
         * deliveryEndTime 40 plus a metric with start 1000 and end 1025 gives 65. newSize is not
         * used here.
         */
        @Override
        public ReplicationDeliveryMetric add(ReplicationDeliveryMetric aggregate, ReplicationDeliveryMetric metric, long newSize) {
            if (aggregate != null) {

                aggregate.unitsCount = aggregate.unitsCount + metric.unitsCount;
                aggregate.batchSizeInBytes = aggregate.batchSizeInBytes + metric.batchSizeInBytes;
                aggregate.statementsCount = aggregate.statementsCount + metric.statementsCount;

                // Loops run over the aggregate's array length and index the metric's arrays with
                // it. Arrays from build() and empty() all have the same length.
                for (int i = 0 ; i < aggregate.statementsMap.length ; i++) {
                    aggregate.statementsMap[i] += metric.statementsMap[i];
                }

                for (int i = 0 ; i < aggregate.statementsMapTime.length ; i++) {
                    aggregate.statementsMapTime[i] += metric.statementsMapTime[i];
                }

                for (int i = 0 ; i < aggregate.discardedStatementsMap.length ; i++) {
                    aggregate.discardedStatementsMap[i] += metric.discardedStatementsMap[i];
                }

                aggregate.discardedStatementsCount = aggregate.discardedStatementsCount + metric.discardedStatementsCount;

                for (int i = 0 ; i < aggregate.ignoredStatementsMap.length ; i++) {
                    aggregate.ignoredStatementsMap[i] += metric.ignoredStatementsMap[i];
                }

                aggregate.ignoredStatementsCount = aggregate.ignoredStatementsCount + metric.ignoredStatementsCount;

                aggregate.targetProcessingTime = aggregate.targetProcessingTime + metric.targetProcessingTime;

                aggregate.deliveryEndTime = aggregate.deliveryEndTime + (metric.deliveryEndTime - metric.deliveryStartTime);
                aggregate.batchReadEndTime = aggregate.batchReadEndTime + (metric.batchReadEndTime - metric.batchReadStartTime);

                aggregate.unprocessedUnitsCount = aggregate.unprocessedUnitsCount + metric.unprocessedUnitsCount;
                aggregate.unprocessedStatementsCount = aggregate.unprocessedStatementsCount + metric.unprocessedStatementsCount;

                // The aggregate's map is created at the metric's length when the first non-null
                // map arrives. Earlier metrics without a map counted as zero.
                if (metric.unprocessedStatementsMap != null) {

                    if (aggregate.unprocessedStatementsMap == null) {
                        aggregate.unprocessedStatementsMap = new long[metric.unprocessedStatementsMap.length];
                    }

                    for (int i = 0; i < aggregate.unprocessedStatementsMap.length; i++) {
                        aggregate.unprocessedStatementsMap[i] += metric.unprocessedStatementsMap[i];
                    }
                }

                aggregate.failedUnitsCount = aggregate.failedUnitsCount + metric.failedUnitsCount;
                aggregate.failedStatementsCount = aggregate.failedStatementsCount + metric.failedStatementsCount;

                if (metric.failedStatementsMap != null) {

                    if (aggregate.failedStatementsMap == null) {
                        aggregate.failedStatementsMap = new long[metric.failedStatementsMap.length];
                    }

                    for (int i = 0; i < aggregate.failedStatementsMap.length; i++) {
                        aggregate.failedStatementsMap[i] += metric.failedStatementsMap[i];
                    }
                }
            } else {
                // the end-time fields of the total hold accumulated durations, start times stay zero
                aggregate = new ReplicationDeliveryMetric(metric);
                aggregate.deliveryEndTime = aggregate.deliveryEndTime - aggregate.deliveryStartTime;
                aggregate.deliveryStartTime = 0;

                aggregate.batchReadEndTime = aggregate.batchReadEndTime - aggregate.batchReadStartTime;
                aggregate.batchReadStartTime = 0;
            }

            return aggregate;
        }

        /**
         * Reverses add for one metric leaving a window. When newSize is zero or there is no
         * aggregate, it returns null, so the next add starts again from a fresh copy.
         */
        @Override
        public ReplicationDeliveryMetric remove(ReplicationDeliveryMetric aggregate, ReplicationDeliveryMetric metric, long newSize) {
            if (newSize != 0 && aggregate != null) {
                if (aggregate != null) {

                    aggregate.unitsCount = aggregate.unitsCount - metric.unitsCount;
                    aggregate.batchSizeInBytes = aggregate.batchSizeInBytes - metric.batchSizeInBytes;
                    aggregate.statementsCount = aggregate.statementsCount - metric.statementsCount;

                    for (int i = 0 ; i < aggregate.statementsMap.length ; i++) {
                        aggregate.statementsMap[i] -= metric.statementsMap[i];
                    }

                    for (int i = 0; i < aggregate.statementsMapTime.length; i++) {
                        aggregate.statementsMapTime[i] -= metric.statementsMapTime[i];
                    }

                    for (int i = 0 ; i < aggregate.discardedStatementsMap.length ; i++) {
                        aggregate.discardedStatementsMap[i] -= metric.discardedStatementsMap[i];
                    }

                    aggregate.discardedStatementsCount = aggregate.discardedStatementsCount - metric.discardedStatementsCount;

                    for (int i = 0 ; i < aggregate.ignoredStatementsMap.length ; i++) {
                        aggregate.ignoredStatementsMap[i] -= metric.ignoredStatementsMap[i];
                    }

                    aggregate.ignoredStatementsCount = aggregate.ignoredStatementsCount - metric.ignoredStatementsCount;

                    aggregate.targetProcessingTime = aggregate.targetProcessingTime - metric.targetProcessingTime;

                    // Subtracts the metric's duration, mirroring how add accumulates it into the
                    // end field.
                    aggregate.deliveryEndTime = aggregate.deliveryEndTime - (metric.deliveryEndTime - metric.deliveryStartTime);
                    aggregate.batchReadEndTime = aggregate.batchReadEndTime - (metric.batchReadEndTime - metric.batchReadStartTime);

                    aggregate.unprocessedUnitsCount = aggregate.unprocessedUnitsCount - metric.unprocessedUnitsCount;
                    aggregate.unprocessedStatementsCount = aggregate.unprocessedStatementsCount - metric.unprocessedStatementsCount;

                    if (metric.unprocessedStatementsMap != null) {

                        if (aggregate.unprocessedStatementsMap == null) {
                            aggregate.unprocessedStatementsMap = new long[metric.unprocessedStatementsMap.length];
                        }

                        for (int i = 0; i < aggregate.unprocessedStatementsMap.length; i++) {
                            aggregate.unprocessedStatementsMap[i] -= metric.unprocessedStatementsMap[i];
                        }
                    }

                    aggregate.failedUnitsCount = aggregate.failedUnitsCount - metric.failedUnitsCount;
                    aggregate.failedStatementsCount = aggregate.failedStatementsCount - metric.failedStatementsCount;

                    if (metric.failedStatementsMap != null) {

                        if (aggregate.failedStatementsMap == null) {
                            aggregate.failedStatementsMap = new long[metric.failedStatementsMap.length];
                        }

                        for (int i = 0; i < aggregate.failedStatementsMap.length; i++) {
                            aggregate.failedStatementsMap[i] -= metric.failedStatementsMap[i];
                        }
                    }
                } else {
                    aggregate = new ReplicationDeliveryMetric(metric);
                    aggregate.deliveryEndTime = aggregate.deliveryEndTime - aggregate.deliveryStartTime;
                    aggregate.deliveryStartTime = 0;

                    aggregate.batchReadEndTime = aggregate.batchReadEndTime - aggregate.batchReadStartTime;
                    aggregate.batchReadStartTime = 0;
                }

                return aggregate;
            }

            // An emptied window has no aggregate.
            return null;
        }
    }

    /**
     * Tracks, since its last reset, the number of metrics, their running total, first and last
     * timestamps, and the extremes for each named comparator. Every method is synchronized on the
     * aggregator.
     */
    public static class ReplicationDeliveryMetricsAggregator implements ReplicationMetricsPublisher.MetricsAggregator<ReplicationDeliveryMetric, ReplicaMetricsReportFacet> {

        /**
         * Timestamp of the first metric since reset, where 0 means none yet. A metric whose two
         * start times are both 0 leaves it at 0, so the next metric sets it.
         */
        private long minTimestamp;
        /**
         * Timestamp of the most recently added metric, which is not necessarily the largest one
         * seen.
         */
        private long maxTimestamp;

        /**
         * Maps a name to its comparator and a mutable pair of smallest and largest metric.
         * addMetric and reset change the inner pair in place.
         */
        private Map<String, Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>>> minMaxValues;
        /**
         * Wall-clock milliseconds at the last reset(). It stays 0 until the first reset.
         */
        private long resetTime;
        private ReplicationDeliveryMetric total;
        private long totalCount;
        /**
         * Holds no state, so copies of this aggregator share it.
         */
        private ReplicationDeliveryMetricsAggregatorTotal aggregatorTotal;

        public ReplicationDeliveryMetricsAggregator() {
            this.minTimestamp = 0;
            this.maxTimestamp = 0;
            this.minMaxValues = new HashMap<>();
            this.totalCount = 0;
            this.aggregatorTotal = new ReplicationDeliveryMetricsAggregatorTotal();
        }

        /**
         * Replaces the stored minimum only when it compares greater than the new metric, and the
         * maximum only when it compares less, so ties keep the earlier metric. The metric object
         * is stored by reference, not copied.
         */
        @Override
        public synchronized void addMetric(ReplicationDeliveryMetric metric) {
            for (Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>> pair : minMaxValues.values()) {
                if (pair.second.first == null
                        || pair.first.compare(pair.second.first, metric) > 0) {
                    pair.second.first = metric;
                }
                if (pair.second.second == null
                        || pair.first.compare(pair.second.second, metric) < 0) {
                    pair.second.second = metric;
                }
            }
            totalCount ++;
            // totalCount is incremented first and passed as newSize. The total aggregator does not
            // use that value in add.
            total = aggregatorTotal.add(total, metric, totalCount);

            if (minTimestamp == 0) {
                // Uses the batch read start when it is positive, and otherwise falls back to the
                // delivery start.
                minTimestamp = metric.getBatchReadStartTime() > 0 ? metric.getBatchReadStartTime() : metric.getDeliveryStartTime();
            }
            maxTimestamp = metric.getBatchReadStartTime() > 0 ? metric.getBatchReadStartTime() : metric.getDeliveryStartTime();

        }

        /**
         * Clears the stored extremes but keeps the comparators. A null total makes the next add
         * begin from a fresh copy.
         */
        @Override
        public synchronized void reset() {
            for (Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>> pair : minMaxValues.values()) {
                if (pair.second != null) {
                    pair.second.first = null;
                    pair.second.second = null;
                }
            }
            this.resetTime = System.currentTimeMillis();
            this.total = null;
            this.totalCount = 0;
            this.minTimestamp = 0;
            this.maxTimestamp = 0;
        }

        /**
         * The total is deep-copied and the min/max pairs are rebuilt. The metric objects inside
         * those pairs and the comparators are shared with this aggregator.
         */
        @Override
        public synchronized ReplicationDeliveryMetricsAggregator copy() {
            ReplicationDeliveryMetricsAggregator copy = new ReplicationDeliveryMetricsAggregator();
            copy.minTimestamp = this.minTimestamp;
            copy.maxTimestamp = this.maxTimestamp;
            copy.minMaxValues = this.copyMinMaxValues();
            copy.resetTime = this.resetTime;
            copy.total = this.total != null ? this.total.copy() : null;
            copy.totalCount = this.totalCount;
            copy.aggregatorTotal = this.aggregatorTotal;
            return copy;
        }

        /**
         * Rebuilds the outer and inner pairs, so addMetric on either aggregator does not move the
         * other's extremes. The metric objects themselves are shared.
         */
        public synchronized Map<String, Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>>> copyMinMaxValues() {
            Map<String, Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>>> copy = new HashMap<>();

            for (Map.Entry<String, Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>>> entry : minMaxValues.entrySet()) {
                copy.put(entry.getKey(), new Pair<>(entry.getValue().first, entry.getValue().second != null ? new Pair<>(entry.getValue().second.first, entry.getValue().second.second) : null));
            }

            return copy;
        }

        /**
         * Same names and comparators with no extremes recorded. The outer class uses it to seed a
         * new publisher's aggregator.
         */
        public synchronized Map<String, Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>>> copyMinMaxValuesEmpty() {
            Map<String, Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>>> copy = copyMinMaxValues();
            for (Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>> pair: copy.values()) {
                if (pair.second != null) {
                    pair.second.first = null;
                    pair.second.second = null;
                }
            }
            return copy;
        }

        /**
         * Copies the current state into a new facet. The averages are computed from a copy of the
         * total, dividing by totalCount. With no metrics, the empty total and a size of 0 make
         * both averages all zeros. startTime is the last reset time and endTime is now.
         */
        @Override
        public synchronized ReplicaMetricsReportFacet toReport() {
            ReplicaMetricsReportFacet global = new ReplicaMetricsReportFacet();
            global.startTime = resetTime;
            global.endTime = System.currentTimeMillis();
            global.count = totalCount;
            global.minTimestamp = minTimestamp;
            global.maxTimestamp = maxTimestamp;
            global.total = total != null ? total.copy() : ReplicationDeliveryMetric.empty();
            global.averageInBatches = global.total.averageInBatches(totalCount);
            global.averageInUnits = global.total.averageInUnits(totalCount);
            // The map and its pairs are new, so later addMetric or reset calls do not change
            // the pairs seen through the report.
            global.minMax = new HashMap<>();
            for (Map.Entry<String, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>> entry : getMinMaxMetricMap().entrySet()) {
                global.minMax.put(entry.getKey(), entry.getValue() != null ? new Pair<>(entry.getValue().first, entry.getValue().second) : null);
            }
            return  global;
        }

        /**
         * Returns the live inner pair, which later addMetric or reset calls can change. Returns
         * null for an unknown name.
         */
        public synchronized Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric> getMinMaxMetric(String name) {
            Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>> pair = minMaxValues.get(name);
            if (pair != null) {
                return pair.second;
            } else {
                return null;
            }
        }

        /**
         * The map is new, but its values are the live inner pairs.
         */
        public synchronized Map<String, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>> getMinMaxMetricMap() {
            Map<String, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>> map = new HashMap<>();
            for (Map.Entry<String, Pair<Comparator<ReplicationDeliveryMetric>, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>>> entry : minMaxValues.entrySet()) {
                map.put(entry.getKey(), entry.getValue().second);
            }

            return map;
        }

        /**
         * Reusing an existing name replaces its comparator and drops its recorded extremes. Only
         * metrics added after this call are compared.
         */
        public synchronized void addMinMaxValueComparator(String name, Comparator<ReplicationDeliveryMetric> comparator) {
            Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric> pair = new Pair<>(null, null);
            minMaxValues.put(name, new Pair<>(comparator, pair));
        }

        public synchronized long getMinTimestamp() {
            return minTimestamp;
        }

        public synchronized long getMaxTimestamp() {
            return maxTimestamp;
        }

        /**
         * Returns a copy, so the caller cannot change the running total.
         */
        public synchronized ReplicationDeliveryMetric getTotal() {
            if (total == null) {
                return null;
            }
            return new ReplicationDeliveryMetric(total);
        }

        public synchronized long getTotalCount() {
            return totalCount;
        }

        public synchronized long getResetTime() {
            return resetTime;
        }
    }

    /**
     * Snapshot filled by toReport through direct field access. setEndTime is the only mutator
     * offered to callers.
     */
    public static class ReplicaMetricsReportFacet {
        private long count;
        private long minTimestamp;
        private long maxTimestamp;
        private ReplicationDeliveryMetric total;
        private ReplicationDeliveryMetricAverage averageInBatches;
        public ReplicationDeliveryMetricAverage averageInUnits;
        private Map<String, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>> minMax;
        private long startTime;
        private long endTime;

        public long getCount() {
            return count;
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

        public ReplicationDeliveryMetricAverage getAverageInBatches() {
            return averageInBatches;
        }

        public ReplicationDeliveryMetricAverage getAverageInUnits() {
            return averageInUnits;
        }

        public ReplicationDeliveryMetric getTotal() {
            return total;
        }

        public Map<String, Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric>> getMinMax() {
            return minMax;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * Wraps the global facet produced by toReplicaMetricsReport.
     */
    public static class ReplicaMetricsReport {
        private ReplicaMetricsReportFacet global;

        public ReplicaMetricsReportFacet getGlobal() {
            return global;
        }
    }

    /**
     * Pairs a facet with the info of the publisher that produced it.
     */
    public static class ReplicaMetricsWindowReport {
        private ReplicaMetricsReportFacet facet;

        private ReplicationMetricsPublisher.PublisherInfo publisherInfo;

        public ReplicaMetricsWindowReport(ReplicaMetricsReportFacet facet, ReplicationMetricsPublisher.PublisherInfo publisherInfo) {
            this.facet = facet;
            this.publisherInfo = publisherInfo;
        }

        public ReplicaMetricsReportFacet getFacet() {
            return facet;
        }

        public ReplicationMetricsPublisher.PublisherInfo getPublisherInfo() {
            return publisherInfo;
        }
    }

    private ReplicationDeliveryMetricsAggregator aggregatorGlobal;
    /**
     * Null whenever publishing is switched off.
     */
    private ReplicationMetricsPublisher<ReplicationDeliveryMetric, ReplicaMetricsReportFacet> publisher;

    /**
     * Calling resetAll here sets the global aggregator's reset time at construction. The publisher
     * is still null at this point.
     */
    public ReplicationDeliveryMetrics() {
        this.aggregatorGlobal = new ReplicationDeliveryMetricsAggregator();
        resetAll();
    }

    public synchronized void resetAll() {
        resetGlobal();
        if (publisher != null) {
            publisher.reset();
        }
    }

    public synchronized void resetGlobal() {
        aggregatorGlobal.reset();
    }

    /**
     * Affects only the global aggregator. A publisher copies the global comparators once, when it
     * is created, so comparators added later never reach an existing publisher.
     */
    public synchronized void addGlobalMinMaxComparator(String name, Comparator<ReplicationDeliveryMetric> comparator) {
        aggregatorGlobal.addMinMaxValueComparator(name, comparator);
    }

    /**
     * A time window and unit count of zero together stop and drop the publisher. Otherwise a
     * publisher is created with the global comparators and empty extremes, or the existing one
     * gets the new windows. On update, a null consumer keeps the current one, and the name is used
     * only at creation.
     */
    public synchronized void setPublishMetricsParameters(String name, long timeWindow, long unitCount, ReplicationMetricsPublisher.ReplicationMetricsPublisherConsumer<ReplicationDeliveryMetric, ReplicaMetricsReportFacet> consumer) {
        if (timeWindow == 0 && unitCount == 0) {
            if (publisher != null) {
                publisher.stop();
                publisher = null;
            }
        } else {
            if (publisher == null) {
                ReplicationDeliveryMetricsAggregator aggregator = new ReplicationDeliveryMetricsAggregator();
                aggregator.minMaxValues = aggregatorGlobal.copyMinMaxValuesEmpty();
                publisher = new ReplicationMetricsPublisher<>(name, aggregator, consumer);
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
     * The same metric object goes to both aggregators. They may keep it as a min or max extreme,
     * so changing it after this call changes those records.
     */
    public synchronized void addMetric(ReplicationDeliveryMetric metric) {
        aggregatorGlobal.addMetric(metric);
        if (publisher != null) {
            publisher.addMetric(metric);
        }
    }

    public synchronized long getGlobalMinTimestamp() {
        return aggregatorGlobal.getMinTimestamp();
    }

    public synchronized long getGlobalMaxTimestamp() {
        return aggregatorGlobal.getMaxTimestamp();
    }

    /**
     * The aggregator already hands out a copy, and this returns a further copy of it.
     */
    public synchronized ReplicationDeliveryMetric getGlobalTotal() {
        if (aggregatorGlobal.getTotal() == null) {
            return null;
        }
        return new ReplicationDeliveryMetric(aggregatorGlobal.getTotal());
    }

    /**
     * Not synchronized on this object. The aggregator's own lock guards the read.
     */
    public long getGlobalTotalCount() {
        return aggregatorGlobal.getTotalCount();
    }

    public long getGlobalResetTime() {
        return aggregatorGlobal.getResetTime();
    }

    public synchronized Pair<ReplicationDeliveryMetric, ReplicationDeliveryMetric> getGlobalMinMaxMetric(String name) {
        return aggregatorGlobal.getMinMaxMetric(name);
    }

    /**
     * Only the global aggregator goes into this report. Windowed results reach the publisher's
     * consumer instead.
     */
    public synchronized ReplicaMetricsReport toReplicaMetricsReport() {
        ReplicaMetricsReport report = new ReplicaMetricsReport();
        report.global = aggregatorGlobal.toReport();
        return  report;
    }
}
