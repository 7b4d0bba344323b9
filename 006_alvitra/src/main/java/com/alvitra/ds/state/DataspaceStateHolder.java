package com.alvitra.ds.state;

import com.alvitra.ds.navigator.RowSetNavigatorClient;
import com.alvitra.ds.schema.SchemaManager;
import com.alvitra.ds.schema.SchemaObject;
import com.alvitra.sef.enums.ComponentState;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The state of a dataspace or of one of its objects: the kinds of object that made it suspect,
 * whether its recovery failed, and the last error.
 */
public class DataspaceStateHolder {

    /**
     * A kind of object whose failure makes the state suspect.
     */
    public static class SuspectStateOriginator {
    }

    public static class DomainSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class TypeSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class SemanticTypeSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class PrototypeSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class LobDataspaceSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class FlobDataspaceSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class CollectionDataspaceSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class FunctionSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class ActorSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class TriggerSuspectStateOriginator extends SuspectStateOriginator {
    }

    public static class IndexSuspectStateOriginator extends SuspectStateOriginator {
    }

    private final Set<Class<?>> suspectOriginators = new LinkedHashSet<>();
    private boolean recoveryFailed;
    private String lastError;

    public boolean isSuspectState() {
        return recoveryFailed || !suspectOriginators.isEmpty();
    }

    public void setRecoveryFailedState() {
        recoveryFailed = true;
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * Adds the state of an object to the state of its dataspace.
     */
    public static void aggregateState(DataspaceStateHolder holder, SchemaObject object, SchemaManager schemaManager) {
        DataspaceStateHolder objectState = object.aggregateObjectStateHolder();
        holder.suspectOriginators.addAll(objectState.suspectOriginators);
        holder.recoveryFailed |= objectState.recoveryFailed;
        if (objectState.lastError != null) {
            holder.lastError = objectState.lastError;
        }
    }

    /**
     * Adds the state as rows (name, value): the whole state first (SUSPECT when anything is, else
     * the component's state), then each given kind of object that is suspect, or every given kind
     * with withValid, then the last error if asked.
     */
    public void exposeState(RowSetNavigatorClient navigator, boolean withValid, boolean withLastError, String title,
            ComponentState componentState, Class<?>... originators) {
        navigator.add(new Object[] { title, isSuspectState() ? ComponentState.SUSPECT.name() : String.valueOf(componentState) });
        if (recoveryFailed) {
            navigator.add(new Object[] { "Recovery", "FAILED" });
        }
        for (Class<?> originator : originators) {
            boolean suspect = suspectOriginators.contains(originator);
            if (suspect || withValid) {
                navigator.add(new Object[] { originator.getSimpleName().replace("SuspectStateOriginator", ""), suspect ? "SUSPECT" : "VALID" });
            }
        }
        if (withLastError && lastError != null) {
            navigator.add(new Object[] { "Last Error", lastError });
        }
    }
}
