package com.alvitra.sef.dispatcher;

import com.alvitra.cli.tlp.FabricConnection;
import com.alvitra.runtime.RuntimeContext;

/**
 * Runs actions on the node for a component: through a connection of the node's user.
 */
public class EventTriggerActionHelper {
    private FabricConnection connection;

    /** Connects to the node as its user. */
    protected void init(RuntimeContext context) {
        connection = new FabricConnection(context.getUserName());
    }

    protected FabricConnection getConnection() {
        return connection;
    }
}
