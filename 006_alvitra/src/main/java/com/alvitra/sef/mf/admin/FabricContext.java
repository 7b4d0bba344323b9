package com.alvitra.sef.mf.admin;

import com.alvitra.omf.json.JSONSerializerFactory;
import com.alvitra.omf.xml.XSerializerFactory;
import com.alvitra.sdo.EventDatagram;
import com.alvitra.sdo.event.EventDatagramFactory;
import com.alvitra.sef.dataspace.DataspaceManager;
import com.alvitra.sef.enums.EventScope;
import com.alvitra.sef.security.SecurityContext;
import com.alvitra.sef.security.SecurityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * What a node gives the components it hosts: its name, its dataspaces, its event factory, its
 * security context, and the delivery of raised events to the subscriptions that match them.
 */
public class FabricContext {
    private final String name;
    private final SecurityContext securityContext;
    private final DataspaceManager dataspaceManager = new DataspaceManager();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    public FabricContext(String name, SecurityContext securityContext) {
        this.name = name;
        this.securityContext = securityContext;
    }

    public String getName() {
        return name;
    }

    /** The node runs its components as the user of its security context. */
    public DeploymentDescriptor getDeploymentDescriptor() {
        return new DeploymentDescriptor(getUserName());
    }

    public String getUserName() {
        return securityContext != null ? securityContext.getUser().getName().toString() : null;
    }

    public SecurityManager getSecurityManager() {
        return new SecurityManager(securityContext);
    }

    /** The directory the node was started in. */
    public String getStartupDir() {
        return System.getProperty("user.dir");
    }

    public DataspaceManager getDataspaceManager() {
        return dataspaceManager;
    }

    public EventDatagramFactory getEventDatagramFactory() {
        return EventDatagramFactory.getInstance();
    }

    public JSONSerializerFactory getJSONSerializerFactory() {
        return JSONSerializerFactory.getInstance();
    }

    public XSerializerFactory getXSerializerFactory() {
        return XSerializerFactory.getInstance();
    }

    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    /**
     * Hands the event to every subscription whose filter accepts it, in subscription order.
     */
    public void raise(EventDatagram event, EventScope scope) {
        for (Subscription subscription : subscriptions) {
            if (subscription.filter.test(event)) {
                subscription.receiver.accept(event);
            }
        }
    }

    public Subscription subscribe(Predicate<EventDatagram> filter, Consumer<EventDatagram> receiver) {
        Subscription subscription = new Subscription(filter, receiver);
        subscriptions.add(subscription);
        return subscription;
    }

    public final class Subscription {
        private final Predicate<EventDatagram> filter;
        private final Consumer<EventDatagram> receiver;

        private Subscription(Predicate<EventDatagram> filter, Consumer<EventDatagram> receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }

        public void cancel() {
            subscriptions.remove(this);
        }
    }
}
