/*
 * Routes replication management requests between the replication managers of one process and keeps
 * each manager's lists of replication targets and sources. A static map, shared by every manager,
 * holds the open managers by dataspace name: open adds this manager, close takes it out, and
 * close2 closes its system session, in that order. A request is wrapped in an opaque event and
 * handed straight to the receiving manager's onRequest in the caller's thread, and the response
 * comes back as that event's data.
 */
package com.alvitra.sef.dispatcher;

import com.alvitra.Trace;
import com.alvitra.ds.AbstractDataspace;
import com.alvitra.ds.replication.ReplicaInfo;
import com.alvitra.ds.replication.ReplicaState;
import com.alvitra.ds.replication.ReplicationDataBatch;
import com.alvitra.ds.replication.ReplicationEntityName;
import com.alvitra.ds.replication.ReplicationErrorCode;
import com.alvitra.ds.replication.ReplicationException;
import com.alvitra.ds.replication.ReplicationMetaSchema;
import com.alvitra.ds.replication.ReplicationRequest;
import com.alvitra.ds.replication.ReplicationResponse;
import com.alvitra.ds.replication.ReplicationSource;
import com.alvitra.ds.replication.ReplicationTarget;
import com.alvitra.ds.session.Session;
import com.alvitra.sdo.ImmutableEventDatagram;
import com.alvitra.sdo.event.OpaqueDatagramFactory;
import com.alvitra.sdo.event.OpaqueEvent;
import com.alvitra.sef.FabricRequestException;
import com.alvitra.sef.moderator.ReplicationSourceReference;
import com.alvitra.sef.moderator.ReplicationTargetReference;
import com.alvitra.sef.moderator.RequestConsumerReference;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The replication manager of a dataspace: its replication sources and replicas, and the
 * requests between them. A request goes to the manager of the dataspace it names; here that is
 * a dataspace of this node (no fabric carries requests to other nodes).
 */
public abstract class AbstractReplicationManager {
    /**
     * Keyed by dataspace name, so there is at most one open manager per name; opening a second
     * manager for the same name replaces the first in the map.
     */
    private static final Map<String, AbstractReplicationManager> OPEN_MANAGERS = new ConcurrentHashMap<>();

    protected final AbstractDataspace dataspace;
    protected final List<ReplicationTarget> targets = new CopyOnWriteArrayList<>();
    protected final List<ReplicationSource> sources = new CopyOnWriteArrayList<>();
    /**
     * The system session from open; it is null before open and after close2.
     */
    protected Session managerSession;

    protected AbstractReplicationManager(AbstractDataspace dataspace) {
        this.dataspace = dataspace;
    }

    public void open(Session session) {
        // A new system session is created on each open; it is the fallback used by
        // executeInManagerOrRequestSession.
        managerSession = dataspace.createSystemSession();
        OPEN_MANAGERS.put(dataspace.getName(), this);
    }

    /** The first step of closing: the manager takes no more requests. */
    public void close(Session session) {
        // The two-argument remove takes the entry out only while it still maps to this manager, so
        // closing a manager that was replaced leaves its successor registered.
        OPEN_MANAGERS.remove(dataspace.getName(), this);
    }

    /** The last step of closing, once the replicas are detached. */
    public void close2(Session session) {
        // The null check makes a second close2, or one without open, do nothing.
        if (managerSession != null) {
            managerSession.close();
            managerSession = null;
        }
    }

    public abstract ImmutableEventDatagram onRequest(ImmutableEventDatagram event) throws FabricRequestException;

    /**
     * Logs a message whose {} stand for the arguments in order.
     */
    protected void trace(Trace.Level level, String format, Object... arguments) {
        Trace.log(level, this, format, arguments);
    }

    /**
     * Runs the action on the request's session when it has one, else on the manager's own.
     */
    protected <T> T executeInManagerOrRequestSession(Session requestSession, Function<Session, T> action) {
        // If both the request session and the manager session are null, the action receives null,
        // so callers need a request session before open or after close2.
        return action.apply(requestSession != null ? requestSession : managerSession);
    }

    protected ReplicationResponse sendReplicationDataWithAck(ReplicationEntityName replicaEntityName, RequestConsumerReference target,
            ReplicationDataBatch dataBatch, ReplicationEntityName sourceEntityName, long timeout) {
        // Always throws; the message names the replica by getSourceOrReplicaName.
        throw new ReplicationException(ReplicationErrorCode.UNDEFINED, "No replica '" + replicaEntityName.getSourceOrReplicaName() + "' takes data on this node.");
    }

    public ReplicationResponse sendReplicationManagementRequest(ReplicationRequest request, ReplicationEntityName replicaEntityName, long timeout) {
        // Routing goes through the static map by the dataspace in replicaEntityName, so the
        // request may reach a manager other than this one, and reaches this one only while it is
        // open.
        return sendReplicationManagementRequestGlobal(request, replicaEntityName, timeout);
    }

    /**
     * Hands the request to the open replication manager of the dataspace the name gives and
     * returns its response.
     */
    public static ReplicationResponse sendReplicationManagementRequestGlobal(ReplicationRequest request, ReplicationEntityName replicaEntityName,
            long timeout) throws ReplicationException {
        AbstractReplicationManager manager = OPEN_MANAGERS.get(replicaEntityName.getDataspaceName());
        // Thrown before the try, so this error reaches the caller as it is, not rewrapped.
        if (manager == null) {
            throw new ReplicationException(ReplicationErrorCode.UNDEFINED, "Dataspace '" + replicaEntityName.getDataspaceName() + "' takes no replication requests on this node.");
        }
        try {
            OpaqueEvent requestEvent = (OpaqueEvent) OpaqueDatagramFactory.getInstance().newEventInstance("OpaqueEvent");
            requestEvent.setData(request);
            // Runs synchronously: onRequest must return an OpaqueEvent whose data is a
            // ReplicationResponse.
            return (ReplicationResponse) ((OpaqueEvent) manager.onRequest(requestEvent)).getData();
        } catch (Exception error) {
            // Any failure, including a ReplicationException from onRequest or a failed cast,
            // becomes a new ReplicationException with code UNDEFINED whose message carries the
            // original message text.
            throw new ReplicationException(ReplicationErrorCode.UNDEFINED, "Replication request failed: " + error.getMessage());
        }
    }

    protected void registerTarget(ReplicationTarget target) {
        addTarget(target);
    }

    protected void addTarget(ReplicationTarget target) {
        // The list is copy-on-write, so iterations running alongside see a snapshot; add does not
        // check for duplicates, and remove takes out only the first equal entry.
        targets.add(target);
    }

    protected ReplicationTargetReference addTargetReference(ReplicationTarget target) {
        addTarget(target);
        // Returns a new reference on each call; the target itself is only added to the list.
        return new ReplicationTargetReference();
    }

    protected void removeTarget(ReplicationTarget target) {
        targets.remove(target);
    }

    protected void unregisterTarget(ReplicationTarget target) {
        removeTarget(target);
    }

    protected void updateTargetState(ReplicationTarget target, ReplicaState newState, boolean isSuspended, Boolean sync, ReplicationMetaSchema replicationMetaSchema) {
    }

    protected void addSource(ReplicationSource source) {
        sources.add(source);
    }

    protected ReplicationSourceReference addSourceReference(ReplicationSource source) {
        addSource(source);
        return new ReplicationSourceReference();
    }

    protected void removeSource(ReplicationSource source) {
        sources.remove(source);
    }

    protected void updateSourceReference(ReplicationSource source) {
    }

    protected void updateSourceReplicas(ReplicationSource source, List<ReplicaInfo> replicas) {
    }

    /**
     * Replicas take data through the fabric's request consumers, which this node lacks.
     */
    protected RequestConsumerReference lookupReplicaConsumer(String nodeName, String dataspaceType, String dataspaceName, String replicaName) {
        return null;
    }
}
