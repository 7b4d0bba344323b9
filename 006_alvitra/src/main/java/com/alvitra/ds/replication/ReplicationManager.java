/*
 * Answers replication management requests that arrive as opaque fabric events, and runs a
 * background thread that keeps this dataspace's replication sources and replicas in step.
 * onRequest unwraps the ReplicationRequest, switches on its operation, reads or changes the
 * matching ReplicationSource or ReplicationTarget, and wraps a ReplicationResponse in a new
 * OpaqueEvent. Work that has to contact other nodes or can wait is handed to the monitor as a
 * TargetsSourceMonitorAction and runs later on the monitor thread. The monitor exists only between
 * open and close: open starts it, close stops it, and enqueueMonitorAction drops actions while it
 * is absent.
 */
package com.alvitra.ds.replication;

import com.alvitra.Trace;
import com.alvitra.cli.ds.CollectionType;
import com.alvitra.ds.AbstractDataspace;
import com.alvitra.ds.DataspaceException;
import com.alvitra.ds.DataspaceStore;
import com.alvitra.ds.NameManager;
import com.alvitra.ds.lib.Iterator;
import com.alvitra.ds.result.Result;
import com.alvitra.ds.schema.collection.Collection;
import com.alvitra.ds.schema.collection.fspace.table.JournalFileTableCollection;
import com.alvitra.ds.schema.column.ColumnSchema;
import com.alvitra.ds.session.Session;
import com.alvitra.ds.utils.RowSetFactoryForDSResult;
import com.alvitra.lib.concurrent.FabricThread;
import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.sdo.ImmutableEventDatagram;
import com.alvitra.sdo.event.OpaqueDatagramFactory;
import com.alvitra.sdo.event.OpaqueEvent;
import com.alvitra.sef.FabricRequestException;
import com.alvitra.sef.dispatcher.AbstractReplicationManager;
import com.alvitra.sef.moderator.ReplicationSourceReference;
import com.alvitra.sef.moderator.ReplicationTargetReference;
import com.alvitra.sef.moderator.RequestConsumerReference;
import com.alvitra.tools.log.monitor.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Replication manager implementation.
 */
public final class ReplicationManager extends AbstractReplicationManager {

    /**
     * Queued action that tells the replicas paired with this source that the source has changed.
     */
    public static class SendSourceUpdatedForPairedReplicasAction implements TargetsSourceMonitorAction {
        private ReplicationSource source;

        public SendSourceUpdatedForPairedReplicasAction(ReplicationSource source) {
            this.source = source;
        }

        @Override
        public void execute(Session session) {
            source.sendSourceUpdatedForPairedReplicas(session);
        }
    }

    /**
     * Queued action that makes one replica attach to its source; the periodic pass runs the same
     * call for every registered target.
     */
    public static class AttachToSourceMonitorAction implements TargetsSourceMonitorAction {
        private ReplicationTarget target;

        public AttachToSourceMonitorAction(ReplicationTarget target) {
            this.target = target;
        }

        @Override
        public void execute(Session session) {
            target.attachToSourceMonitor(session);
        }
    }

    /**
     * Queued action for SOURCE_FOR_REPLICA_IS_UPDATED that makes the replica re-check its pairing
     * with the source after the source reported a change.
     */
    static class CheckReplicaIsPairedWithSourceAction implements TargetsSourceMonitorAction {
        private ReplicationTarget target;

        public CheckReplicaIsPairedWithSourceAction(ReplicationTarget target) {
            this.target = target;
        }

        @Override
        public void execute(Session session) {
            target.checkReplicaIsPairedWithSourceMonitor(session);
        }
    }

    /**
     * Queued action that sends a replica-detached notice for a target whose local state is
     * INACTIVE, FAILURE, STOPPED or EVICTED.
     */
    static class SendReplicaDetachedAction implements TargetsSourceMonitorAction {
        private ReplicationTarget target;

        public SendReplicaDetachedAction(ReplicationTarget target) {
            this.target = target;
        }

        @Override
        public void execute(Session session) {
            target.sendReplicaDetachedMonitor(session);
        }
    }

    /**
     * Queued action that reports the target's state to its source; the one-argument constructor
     * sets withReplicationId to true.
     */
    public static class SendReplicaStateChangeAction implements TargetsSourceMonitorAction {
        private ReplicationTarget target;
        /**
         * Passed unchanged to sendReplicaStateChangedRequestMonitor.
         */
        private boolean withReplicationId;

        public SendReplicaStateChangeAction(ReplicationTarget target) {
            this(target, true);
        }

        public SendReplicaStateChangeAction(ReplicationTarget target, boolean withReplicationId) {
            this.target = target;
            this.withReplicationId = withReplicationId;
        }

        @Override
        public void execute(Session session) {
            target.sendReplicaStateChangedRequestMonitor(session, withReplicationId);
        }
    }

    /**
     * Queued action that runs one source's replica check; the periodic pass runs it for every
     * source.
     */
    public static class CheckSourceReplicasAction implements TargetsSourceMonitorAction {
        private ReplicationSource source;

        public CheckSourceReplicasAction(ReplicationSource source) {
            this.source = source;
        }

        @Override
        public void execute(Session session) {
            source.checkSourceReplicas(session);
        }
    }

    /**
     * Queued action that removes acknowledged data from a replication queue straight away, without
     * the 30,000 ms wait the periodic pass applies.
     */
    public static class CleanupReplicationQueue implements TargetsSourceMonitorAction {
        private ReplicationQueue queue;

        public CleanupReplicationQueue(ReplicationQueue queue) {
            this.queue = queue;
        }

        @Override
        public void execute(Session session) {
            // The second argument is always null here, the same as in the periodic cleanup.
            queue.deleteAcknowledgedDataFromReplicationQueue(session, null);
        }
    }

    /**
     * A unit of work run on the monitor thread with the monitor's single long-lived session; run()
     * commits that session after each execute call, whether or not it throws.
     */
    public interface TargetsSourceMonitorAction {
        void execute(Session session);
    }

    /**
     * Single consumer thread per manager: it waits up to CHECK_INTERVAL for a queued action and
     * runs it, and it runs the periodic pass whenever the interval runs out with nothing queued.
     */
    private class TargetsSourceMonitor implements Runnable {
        private FabricThread thread;
        /**
         * Volatile because stop() writes it from the caller's thread and run() reads it on the
         * monitor thread.
         */
        private volatile boolean running;
        /**
         * Milliseconds between periodic passes, and also the minimum age of a replication queue's
         * last cleanup before a pass cleans it again.
         */
        private final long CHECK_INTERVAL = 30_000;

        /**
         * One periodic pass: attach every target, check every source, and clean any queue last
         * cleaned more than CHECK_INTERVAL ago, with a commit after each step.
         */
        private class TargetsSourceMonitorRepeatedAction implements TargetsSourceMonitorAction {
            @Override
            public void execute(Session session) {
                // An exception here still commits through finally, but it ends the whole pass;
                // run() logs it and the remaining targets and sources wait for the next pass.
                for (ReplicationTarget target : targets) {
                    try {
                        target.attachToSourceMonitor(session);
                    } finally {
                        session.commit(true);
                    }
                }
                // Sources are handled after all targets in each pass.
                for (ReplicationSource source : sources) {
                    try {
                        source.checkSourceReplicas(session);
                    } finally {
                        session.commit(true);
                    }
                    // A source can have no queue, so null skips cleanup for that source.
                    ReplicationQueue replicationQueue = source.getReplicationQueue();
                    // Example: a queue last cleaned 31,000 ms ago is older than 30,000, so it is
                    // cleaned now; one cleaned 20,000 ms ago waits for a later pass.
                    if (replicationQueue != null && (System.currentTimeMillis() - replicationQueue.getLastTimeQueueCleaned()) > CHECK_INTERVAL) {
                        try {
                            replicationQueue.deleteAcknowledgedDataFromReplicationQueue(session, null);
                        } finally {
                            session.commit(true);
                        }
                    }
                }
            }
        }

        /**
         * Unbounded, so enqueue never blocks callers such as onRequest; only the monitor thread
         * takes actions from it.
         */
        private final BlockingQueue<TargetsSourceMonitorAction> queue = new LinkedBlockingQueue<>();

        /**
         * The thread name and description include the dataspace's schema-qualified name, so each
         * dataspace's monitor can be told apart.
         */
        void start() {
            thread = FabricThreadManager.getInstance().createThread(
               "DSYS:ReplicationManager:TargetsSourceMonitor$" + dataspace.getObjectName().getSchemaQualifiedStatementName(),
                            "Monitors replication sources and replicas in dataspace " + dataspace.getObjectName().getSchemaQualifiedStatementName() + ".",
                            this);
            // Set before thread.start() so that the run loop's first check already sees true.
            running = true;
            thread.start();
        }

        /**
         * Safe to call twice: the second call finds thread null and does nothing.
         */
        void stop() {
            if(thread != null) {
                // Clearing the flag and interrupting together ends the loop whether the thread is
                // waiting in poll (InterruptedException) or running an action (checked at the top
                // of the next iteration).
                running = false;
                thread.interrupt();
                thread = null;
            }
        }

        /**
         * Actions run in the order they are queued, one at a time.
         */
        public void enqueue(TargetsSourceMonitorAction action) {
            queue.add(action);
        }

        /**
         * Holds the session from start to end of the thread, so every action and periodic pass on
         * this monitor shares it.
         */
        @Override
        public void run() {
            // -1 means "start a new interval"; 0 means the interval ran out and the periodic pass
            // must run without waiting.
            long timeoutRemaining = -1;
            Session session = dataspace.createSession();
            // Either a stop() or a raw interrupt ends the loop; the session is closed after it in
            // both cases.
            while(running && !Thread.currentThread().isInterrupted()) {
                // A new interval starts after each periodic pass, so queued actions run in between
                // and do not restart the 30,000 ms countdown.
                if (timeoutRemaining < 0) {
                    timeoutRemaining = CHECK_INTERVAL;
                }
                // Taken before the poll, so the time spent waiting and the time spent on the
                // action both count against the interval.
                long startTime = System.currentTimeMillis();
                TargetsSourceMonitorAction action = null;
                try {
                    // When timeoutRemaining is 0 the poll is skipped, action stays null, and the
                    // periodic pass runs at once.
                    if (timeoutRemaining > 0) {
                        action = queue.poll(timeoutRemaining, TimeUnit.MILLISECONDS);
                    }
                } catch (InterruptedException ex) {
                    running = false;
                    break;
                }
                // A null action means the poll timed out or was skipped, so the interval is over.
                if (action == null) {
                    // Resetting to -1 makes the next iteration start a fresh 30,000 ms interval.
                    action = new TargetsSourceMonitorRepeatedAction();
                    timeoutRemaining = -1;
                }
                // Any exception from an action is logged so that the monitor thread keeps running.
                try {
                    action.execute(session);
                } catch (Exception ex) {
                    Trace.logException(this, ex, true);
                } finally {
                    // Commits after every action, so one action's work is never left open when the
                    // next one runs.
                    session.commit(true);
                }
                // Example: an action arrives 12,000 ms into a fresh interval and takes 3,000 ms,
                // leaving 30,000 − 15,000 = 15,000 ms for the next poll.
                if (timeoutRemaining > 0) {
                    timeoutRemaining -= (System.currentTimeMillis() - startTime);
                    // A negative result is clamped to 0 so that the next iteration skips polling
                    // instead of starting a fresh interval.
                    if (timeoutRemaining <= 0) {
                        timeoutRemaining = 0;
                    }
                }
            }
            // Reached only after the loop ends, so the monitor's session lives exactly as long as
            // the thread.
            session.close();
        }
    }

    /**
     * Null before open and after close; enqueueMonitorAction reads it once to handle that.
     */
    protected TargetsSourceMonitor targetsThreadMonitor;

    /**
     * Constructor.
     *
     * @param dataspace the parent dataspace.
     */
    public ReplicationManager(AbstractDataspace dataspace) {
        super(dataspace);
    }

    @Override
    public void open(Session session) {
        super.open(session);
        // Started after super.open so that the thread's first pass finds the dataspace state the
        // parent has opened.
        targetsThreadMonitor = new TargetsSourceMonitor();
        targetsThreadMonitor.start();
    }

    /**
     * The parent is closed first, then the monitor thread is interrupted and the field cleared so
     * that later enqueues are dropped.
     */
    @Override
    public void close(Session session) {
        super.close(session);
        // The null check allows close without a prior open, and allows repeated close.
        if (targetsThreadMonitor != null) {
            targetsThreadMonitor.stop();
            targetsThreadMonitor = null;
        }
    }

    /**
     * Processes a custom fabric event.
     *
     * @param event event to process.
     * @throws FabricRequestException if processing fails.
     */
    @Override
    public ImmutableEventDatagram onRequest(ImmutableEventDatagram event) throws FabricRequestException {

        // Prepare new response.
        ReplicationResponse response = new ReplicationResponse();

        // ReplicationException is turned into an error state on a normal response; every other
        // exception becomes a FabricRequestException.
        try {
            OpaqueEvent replicationEvent = (OpaqueEvent) event;

            // Extract replication request.
            ReplicationRequest request = (ReplicationRequest) replicationEvent.getData();
            // For every operation except GET_SOURCE_DEFINITION, the replica entity name is rebuilt
            // with the same node, dataspace type, dataspace name and source-or-replica name but
            // null as the last constructor argument. GET_SOURCE_DEFINITION keeps the name as sent
            // because its branch reads the collection name from it.
            if (request.getReplicaEntityName() != null && request.getOperation() != ReplicationRequest.RequestType.GET_SOURCE_DEFINITION) {
                request.setReplicaEntityName(new ReplicationEntityName(request.getReplicaEntityName().getNodeName(),
                                                                       request.getReplicaEntityName().getDataspaceType(),
                                                                       request.getReplicaEntityName().getDataspaceName(),
                                                                       request.getReplicaEntityName().getSourceOrReplicaName(),
                                                                       null));
            }

            // An unknown operation falls through to default and returns the empty ok response.
            switch (request.getOperation()) {

                // Builds the full source description a replica needs: schema timestamp, collection
                // type, SQL, visible columns, primary key, replication IDs, settings, replicas,
                // errors and, if asked for, metrics.
                case GET_SOURCE_DEFINITION: {

                    // Prepare source information.
                    trace(Trace.Level.DEBUG, "Getting source definition for {}.", request.getSourceName());
                    ReplicationSource source = getReplicationSource(request.getSourceName());
                    ReplicationSourceInfo replicationSourceInfo = new ReplicationSourceInfo();
                    response.setReplicationSourceInfo(replicationSourceInfo);
                    // The base table's schema change timestamp is sent so that the replica can
                    // tell whether the source schema has changed.
                    response.setSourceTableSchemaChangeTimestamp(source.getCollection().getBaseTable().tableSchemaChangeTimestamp);
                    replicationSourceInfo.setSourceCollectionType(source.getCollection().getCollectionType());

                    // Add columns information.
                    trace(Trace.Level.DEBUG, "Getting column list...");

                    // SQL, columns and primary key are filled in only when the caller names a
                    // replica, because the SQL is built for that replica's collection name.
                    if (request.getReplicaEntityName() != null) {

                        List<SimpleColumnDescriptor> columns = new ArrayList<>();

                        //Get SQL for replication and exclude any hidden columns.
                        Set<String> hiddenColumns = new HashSet<>();
                        // For journal file table collections no SQL is produced ("N/A"), and the
                        // collection's specific columns are collected so that the column list
                        // leaves them out.
                        if (source.getCollection() instanceof JournalFileTableCollection) {
                            JournalFileTableCollection.listSpecificJftColumns().forEach(p -> hiddenColumns.add(p.first));
                            replicationSourceInfo.setSql("N/A");
                        } else {
                            // The replica's collection name is put in square brackets before it
                            // goes into the generated SQL.
                            replicationSourceInfo.setSql(source.getCollection().getSQLForReplication("[" + request.getReplicaEntityName().getCollectionName() + "]"));
                        }
                        // Columns are listed in the base table's own column order, minus any
                        // hidden ones.
                        Iterator iter = source.getCollection().getBaseTable().columnList.values().iterator();
                        while (iter.hasNext()) {
                            ColumnSchema column = (ColumnSchema) iter.next();
                            if (!hiddenColumns.contains(column.getNameString())) {
                                columns.add(new SimpleColumnDescriptor(column.getNameString(), column.getDataType()));
                            }
                        }
                        replicationSourceInfo.setColumnList(columns);

                        //Retrieve Primary Key Columns
                        replicationSourceInfo.setPrimaryKey(source.getCollection().getBaseTable().getPrimaryKey());

                    }

                    // Add replication ID.
                    response.setReplicationId(source.getCommittedReplicationId());

                    // Add source information.
                    trace(Trace.Level.DEBUG, "Setting source information...");
                    replicationSourceInfo.setEnabled(source.isEnabled());
                    replicationSourceInfo.setRollbackOnFailure(source.getReplicationSourceSettings().rollbackOnFailure);
                    replicationSourceInfo.setSync(source.getReplicationSourceSettings().sync);
                    replicationSourceInfo.setVersion(source.getVersion());
                    replicationSourceInfo.setReplicationId(source.getReplicationId());
                    replicationSourceInfo.setCommittedReplicationId(source.getCommittedReplicationId());
                    replicationSourceInfo.setReplicationSourceSettings(new ReplicationSource.ReplicationSourceSettings(source.getReplicationSourceSettings()));
                    replicationSourceInfo.setReplicationQueueSettings(new ReplicationQueue.ReplicationQueueSettings(source.getReplicationQueueSettings()));
                    // Reads the replicas in the request's session when there is one, or else in
                    // the manager's session.
                    replicationSourceInfo.setListReplicas(executeInManagerOrRequestSession(request.getSession(), (s) -> source.listReplicas(s)));
                    replicationSourceInfo.setEventScope(source.getEventScope());
                    replicationSourceInfo.setRollbackTriggerNames(source.listRollbackTriggerNames());

                    //Set Replication Errors
                    replicationSourceInfo.setReplicationErrors(source.getReplicationErrors());

                    // Metrics are added only on request, so plain definition calls skip gathering
                    // them.
                    if (request.isWithMetrics()) {
                        // Add replication source replica metrics.
                        replicationSourceInfo.setReplicaMetricsReportMap(source.getReplicaMetricsReportMap());

                        // Add replication source metrics.
                        replicationSourceInfo.setReplicationSourceMetricsReport(source.getReplicationSourceMetricsReport());
                    }
                    trace(Trace.Level.DEBUG, "Source definition ready.");
                    break;
                }



                // Returns the pairing result together with the source's enabled flag and schema
                // timestamp, so that the replica can also spot a schema change.
                case CHECK_REPLICA_IS_PAIRED_WITH_SOURCE: {
                    ReplicationSource replicationSource = getReplicationSource(request.getSourceName());
                    ReplicaInfo replicaInfo = replicationSource.checkReplicaIsPairedWithSource(request);
                    ReplicationSourceInfo replicationSourceInfo = new ReplicationSourceInfo();
                    response.setReplicationSourceInfo(replicationSourceInfo);
                    response.setReplicaInfo(replicaInfo);
                    response.setSourceTableSchemaChangeTimestamp(replicationSource.getCollection().getBaseTable().tableSchemaChangeTimestamp);
                    replicationSourceInfo.setEnabled(replicationSource.isEnabled());
                    break;
                }
                // Returns the committed replication ID, not the current one.
                case GET_SOURCE_REPLICATION_ID: {
                    ReplicationSource replicationSource = getReplicationSource(request.getSourceName());
                    response.setReplicationId(replicationSource.getCommittedReplicationId());
                    break;
                }

                // Each replica membership change below updates the source first and then refreshes
                // the published replica list; a failed refresh is only logged.
                case ADD_REPLICA_TO_SOURCE: {
                    getReplicationSource(request.getSourceName()).addReplicaToSource(request);
                    updateSourceReplicasReference(request);
                    break;
                }

                case REPLICA_STATE_CHANGED: {
                    getReplicationSource(request.getSourceName()).attachOrUpdateReplica(request);
                    updateSourceReplicasReference(request);
                    break;
                }

                // REPLICA_DETACHED and REPLICA_REMOVED share detachReplica and differ only in its
                // boolean argument, false here.
                case REPLICA_DETACHED: {
                    getReplicationSource(request.getSourceName()).detachReplica(request, false);
                    updateSourceReplicasReference(request);
                    break;
                }

                case REPLICA_REMOVED: {
                    getReplicationSource(request.getSourceName()).detachReplica(request, true);
                    updateSourceReplicasReference(request);
                    break;
                }

                // The target lookup uses the request's source-or-replica name in this dataspace; a
                // missing target is ignored, and the check runs later on the monitor thread.
                case SOURCE_FOR_REPLICA_IS_UPDATED: {
                    ReplicationTarget target = (ReplicationTarget) managerSession.dataspaceStore.schemaManager.findSchemaObject(request.getReplicaEntityName().getSourceOrReplicaName(), dataspace.getName(), 29);
                    if (target != null) {
                        enqueueMonitorAction(new CheckReplicaIsPairedWithSourceAction(target));
                    }
                    break;
                }

                // The request carries an async flag, so it is negated to get the sync value.
                case UPDATE_REPLICA_PARAMS: {
                    ReplicationTarget target = (ReplicationTarget) managerSession.dataspaceStore.schemaManager.findSchemaObject(request.getReplicaEntityName().getSourceOrReplicaName(), dataspace.getName(), 29);
                    if (target != null) {
                        target.updateSyncAndRollbackOnFailure(!request.isAsync(), request.isRollbackOnFailure());
                    }
                    break;
                }

                // A missing target still gets an answer: a ReplicaInfo built from the requested
                // name with true as its second argument.
                case GET_REPLICA_INFO: {
                    ReplicationTarget target = (ReplicationTarget) managerSession.dataspaceStore.schemaManager.findSchemaObject(request.getReplicaEntityName().getSourceOrReplicaName(), dataspace.getName(), 29);
                    if (target != null) {
                        response.setReplicaInfo(target.getReplicaInfo(request.isWithMetrics()));
                    } else {
                        // Built from the request's entity name because there is no local target to
                        // describe.
                        response.setReplicaInfo(new ReplicaInfo(request.getReplicaEntityName(), true));
                    }
                    break;
                }

                // Lets a source ask whether a replica exists and, if the states differ, makes the
                // replica push its state or a detach notice through the monitor.
                case CHECK_REPLICA_EXISTS: {

                    // Any run level other than 4 returns a not-ok response with a message instead
                    // of looking up the target.
                    if (DataspaceStore.getContext().getRunLevel() != 4) {
                        response = new ReplicationResponse(false);
                        response.setErrorMessage("Dataspace not yet initialized.");
                        break;
                    }

                    // Every follow-up below is queued, so this response returns without waiting
                    // for messages to the source.
                    ReplicationTarget target = (ReplicationTarget) managerSession.dataspaceStore.schemaManager.findSchemaObject(request.getReplicaEntityName().getSourceOrReplicaName(), dataspace.getName(), 29);
                    if (target != null) {
                        // The branches are tried in order: the source sees the replica as
                        // INACTIVE; then it has no state or a different suspension flag from the
                        // local target; then the local target is INACTIVE, FAILURE, STOPPED or
                        // EVICTED, which sends a detach notice. If none of these holds, nothing is
                        // queued.
                        if (request.getReplicaState() == ReplicaState.INACTIVE) {
                            enqueueMonitorAction(new SendReplicaStateChangeAction(target));
                        } else if (request.getReplicaState() == null || request.isSuspended() != target.isSuspended()) {
                            // The source has no state for the replica or a suspension flag that
                            // differs from the local one, so the state is resent.
                            enqueueMonitorAction(new SendReplicaStateChangeAction(target));
                        } else if (request.getReplicaState() != null && (target.getState() == ReplicaState.INACTIVE
                                || target.getState() == ReplicaState.FAILURE || target.getState() == ReplicaState.STOPPED
                                || target.getState() == ReplicaState.EVICTED)) {
                            // The source still has a state for this replica while the local target
                            // is in a stopped or failed state, so the source is told the replica
                            // is detached.
                            enqueueMonitorAction(new SendReplicaDetachedAction(target));
                        }
                    } else {
                        // Same answer as GET_REPLICA_INFO gives for a missing target.
                        response.setReplicaInfo(new ReplicaInfo(request.getReplicaEntityName(), true));
                    }
                    break;
                }

                // Runs the caller's SQL in a new session that try-with-resources closes, and
                // returns any exception and the first row set.
                case SQL_REQUEST: {

                    trace(Trace.Level.DEBUG, "Processing request {}, sql: {}", request.getOperation(), request.getSql());

                    // Run SQL.
                    try (Session tempSession = dataspace.createSession()) {
                        // A negative timeout leaves the session's default timeout in place.
                        if (request.getRequestTimeout() >= 0) {
                            tempSession.setRequestTimeout(request.getRequestTimeout());
                        }

                        // An error result is returned in the response, not thrown, so it does not
                        // reach the catch clauses.
                        Result result = tempSession.executeDirectStatement(request.getSql());

                        // Add errors if any.
                        if (result.isError()) {
                            response.setException(result.getException());
                        }

                        // Add data rows if any.
                        if (result.isData()) {
                            // Only the first row set from the factory is returned.
                            response.setRowSet(new RowSetFactoryForDSResult().createRowSets(tempSession, result).get(0));
                        }
                    }
                    break;
                }

                // Source side of materialization: it locks the source table for writing and asks
                // the replica, with START_MATERIALIZATION, to pull the data while the lock is
                // held.
                case MATERIALIZE_REQUEST: {
                    ReplicationSource source = getReplicationSource(request.getSourceName());
                    // Journal file queue and journal file table collections cannot be materialized
                    // and are rejected before any lock is taken.
                    if (source.getCollection().getCollectionType() == CollectionType.JOURNAL_FILE_QUEUE
                    || source.getCollection().getCollectionType() == CollectionType.JOURNAL_FILE_TABLE) {
                        throw new DataspaceException("Materialization Option Not Supported with External Data Sources.");
                    }
                    try (Session tempSession = dataspace.createSession()) {

                        NameManager.ObjectName collectionName = source.getCollection().getBaseTable().getObjectName();
                        // The write lock keeps the base table's data from changing while the
                        // replica copies it.
                        tempSession.dataspaceStore.txManager.lockCollectionForWrite(tempSession, collectionName);
                        // The finally releases the lock whether the remote request succeeds,
                        // returns an error or throws.
                        try {

                            ReplicationRequest newReq = new ReplicationRequest(ReplicationRequest.RequestType.START_MATERIALIZATION);
                            newReq.setSourceName(source.getReplicationEntityName().getCollectionName());
                            newReq.setReplicaEntityName(request.getReplicaEntityName());
                            newReq.setFetchSize(request.getFetchSize());
                            // The replica gets 90% of the timeout, using integer division: 10,000
                            // gives 10,000 − 1,000 = 9,000, so the replica's own deadline comes
                            // before the caller's.
                            newReq.setRequestTimeout(request.getRequestTimeout() - (request.getRequestTimeout() / 10));
                            newReq.setAppend(request.isAppend());

                            try {
                                // Goes out through the manager returned by
                                // dataspace.getReplicationManager(), with the same 90% timeout as
                                // the request.
                                ReplicationResponse startMaterializationResponse = dataspace.getReplicationManager().sendReplicationManagementRequest(newReq, request.getReplicaEntityName(), request.getRequestTimeout() - (request.getRequestTimeout() / 10));
                                // An ok reply leaves this response as it is; a failed reply is
                                // passed back to the caller whole.
                                if (startMaterializationResponse.isOk()) {
                                    // Doesn't override error.
                                } else {
                                    response = startMaterializationResponse;
                                }
                            } catch (Exception e) {
                                // The error is logged and then thrown again, so it still reaches
                                // the catch clauses below after the lock is released.
                                Trace.logError(this, "Unable to send start materialize request to the target. " + e.getMessage());
                                throw e;
                            }
                        } finally {
                            tempSession.dataspaceStore.txManager.unlockCollectionForWrite(tempSession, collectionName);
                        }
                    }
                    break;
                }

                // Replica side of materialization, running in its own session with the timeout
                // from the source's request.
                case START_MATERIALIZATION: {
                    try (Session materializationSession = dataspace.createSession()) {

                        // Set on the session and also passed to doMaterialize.
                        materializationSession.setRequestTimeout(request.getRequestTimeout());

                        // The lookup uses the materialization session's store and not the manager
                        // session's.
                        ReplicationTarget target = (ReplicationTarget) materializationSession.dataspaceStore.schemaManager.findSchemaObject(request.getReplicaEntityName().getSourceOrReplicaName(), dataspace.getName(), 29);
                        if (target != null) {
                            target.doMaterialize(materializationSession, request.getFetchSize(), request.getRequestTimeout(), request.isAppend());
                        } else {
                            // A missing target fails the request, unlike the other replica
                            // operations, which skip or return a placeholder.
                            throw new DataspaceException("Target replica '" + request.getReplicaEntityName().getSourceOrReplicaName() + "' doesn't exist.");
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        } catch (ReplicationException e) {
            // ReplicationException is answered normally with its code and message, so the caller
            // can handle it as a replication error and not as a transport failure.
            trace(Trace.Level.DEBUG, "Processing failed, code: {}, message: {}", e.getCode(), Utils.formatExceptionWithUnrepeatedCauses(e));
            response.setErrorStateAndMessage(e.getCode(), e.getMessage());
        } catch (Exception e) {
            // Any other failure goes back to the fabric as a FabricRequestException carrying the
            // original exception.
            trace(Trace.Level.DEBUG, "Processing failed, message: {}", Utils.formatExceptionWithUnrepeatedCauses(e));
            throw new FabricRequestException(e);
        }

        // The reply is a new OpaqueEvent that carries the response, matching the OpaqueEvent
        // request unwrapped above.
        try {
            //Create response event.
            OpaqueEvent responseEvent = (OpaqueEvent) OpaqueDatagramFactory.getInstance().newEventInstance("OpaqueEvent");
            responseEvent.setData(response);

            //Return response.
            return responseEvent;
        } catch (Exception e) {
            // Only the message of a failure here is kept in the new exception, not the exception
            // itself.
            throw new FabricRequestException("Internal Error: " + e.getMessage());
        }
    }

    /**
     * Returns a replication source given the source name.
     *
     * @param sourceName name of the collection with replication.
     * @return a replication source.
     */
    protected ReplicationSource getReplicationSource(String sourceName) {
        // Each failure gives its own ReplicationErrorCode, which onRequest turns into an error
        // response: missing collection, missing source, or source not yet opened.
        Collection collection = (Collection) dataspace.lookupCollection(sourceName);
        if (collection == null) {
            throw new ReplicationException(ReplicationErrorCode.SOURCE_COLLECTION_NOT_FOUND, "Collection '" + sourceName + "' doesn't exist.");
        }
        ReplicationSource replicationSource = collection.getReplicationSource();
        if (replicationSource == null) {
            throw new ReplicationException(ReplicationErrorCode.SOURCE_NOT_FOUND, "Replication source on collection '" + sourceName + "' doesn't exist.");
        }
        // A source that exists but is not yet opened is rejected, so requests never act on one
        // whose opened flag is still false.
        if (!replicationSource.opened) {
            throw new ReplicationException(ReplicationErrorCode.SOURCE_NOT_OPENED, "Replication source is not opened yet.");
        }
        return replicationSource;
    }

    /**
     * Passes straight through to the parent implementation.
     */
    @Override
    protected ReplicationResponse sendReplicationDataWithAck(ReplicationEntityName replicaEntityName, RequestConsumerReference target, ReplicationDataBatch dataBatch, ReplicationEntityName sourceEntityName, long timeout) {
        return super.sendReplicationDataWithAck(replicaEntityName, target, dataBatch, sourceEntityName, timeout);
    }

    /**
     * Uses 10,000 as the timeout.
     */
    public ReplicationResponse sendReplicationManagementRequest(ReplicationRequest request, ReplicationEntityName replicaEntityName) {
        return sendReplicationManagementRequest(request, replicaEntityName, 10_000);
    }

    /**
     * Passes straight through to the parent implementation.
     */
    @Override
    public ReplicationResponse sendReplicationManagementRequest(ReplicationRequest request, ReplicationEntityName replicaEntityName, long timeout) {
        return super.sendReplicationManagementRequest(request, replicaEntityName, timeout);
    }

    /**
     * Static form with the same 10,000 default, for callers that have no manager instance.
     */
    public static ReplicationResponse sendReplicationManagementRequestGlobal(ReplicationRequest request, ReplicationEntityName replicaEntityName) throws ReplicationException {
        return sendReplicationManagementRequestGlobal(request, replicaEntityName, 10_000);
    }

    public static ReplicationResponse sendReplicationManagementRequestGlobal(ReplicationRequest request, ReplicationEntityName replicaEntityName, long timeout) throws ReplicationException {
        return AbstractReplicationManager.sendReplicationManagementRequestGlobal(request, replicaEntityName, timeout);
    }

    /**
     * Passes straight through to the parent implementation.
     */
    @Override
    protected void registerTarget(ReplicationTarget target) {
        super.registerTarget(target);
    }

    @Override
    protected void addTarget(ReplicationTarget target) {
        super.addTarget(target);
    }

    @Override
    protected ReplicationTargetReference addTargetReference(ReplicationTarget target) {
        return super.addTargetReference(target);
    }

    @Override
    protected void removeTarget(ReplicationTarget target) {
        super.removeTarget(target);
    }

    @Override
    protected void updateTargetState(ReplicationTarget target, ReplicaState newState, boolean isSuspended, Boolean sync, ReplicationMetaSchema replicationMetaSchema) {
        super.updateTargetState(target, newState, isSuspended, sync, replicationMetaSchema);
    }

    @Override
    protected void addSource(ReplicationSource source) {
        super.addSource(source);
    }

    @Override
    protected ReplicationSourceReference addSourceReference(ReplicationSource source) {
        return super.addSourceReference(source);
    }

    @Override
    protected void removeSource(ReplicationSource source) {
        super.removeSource(source);
    }

    @Override
    protected void updateSourceReference(ReplicationSource source) {
        super.updateSourceReference(source);
    }

    /**
     * Publishes the source's current replica list; any failure is logged and swallowed so that the
     * request that caused the refresh still succeeds.
     */
    protected void updateSourceReplicasReference(ReplicationSource source, Session requestSession) {
        try {
            // Reads the replicas in the request's session when there is one, or else in the
            // manager's session.
            super.updateSourceReplicas(source, executeInManagerOrRequestSession(requestSession, (s) -> source.listReplicas(s)));
        } catch (Exception ex) {
            Trace.logError(this, "Failed to update source replica in reference. Cause: " + Utils.formatExceptionWithUnrepeatedCauses(ex));
        }
    }

    /**
     * Looks the source up by name first; if getReplicationSource throws, that is also only logged.
     */
    protected void updateSourceReplicasReference(ReplicationRequest request) {
        try {
            // Looked up again here, even though the calling branch has already used the source.
            ReplicationSource source = getReplicationSource(request.getSourceName());
            updateSourceReplicasReference(source, request.getSession());
        } catch (Exception ex) {
            Trace.logError(this, "Failed to update source replica in reference. Cause: " + Utils.formatExceptionWithUnrepeatedCauses(ex));
        }
    }

    @Override
    protected void unregisterTarget(ReplicationTarget target) {
        super.unregisterTarget(target);
    }

    @Override
    protected RequestConsumerReference lookupReplicaConsumer(String nodeName, String dataspaceType, String dataspaceName, String replicaName) {
        return super.lookupReplicaConsumer(nodeName, dataspaceType, dataspaceName, replicaName);
    }

    /**
     * Actions enqueued before open or after close are dropped silently.
     */
    protected void enqueueMonitorAction(TargetsSourceMonitorAction action) {
        // The field is read once into a local, so a close running at the same time cannot set it
        // to null between the check and the call.
        TargetsSourceMonitor monitor = targetsThreadMonitor;
        if (monitor != null) {
            monitor.enqueue(action);
        }
    }
}
