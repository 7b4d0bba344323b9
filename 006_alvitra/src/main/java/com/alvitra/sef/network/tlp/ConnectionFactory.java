/*
 * Builds TLP connections to other nodes and keeps the state handlers, keyed by connection-type
 * byte, that the accepting side looks up. It also holds the request thread pool settings and the
 * channel factory that connections are built with.
 */
package com.alvitra.sef.network.tlp;

import com.alvitra.lib.concurrent.ThreadPoolType;
import com.alvitra.sef.FabricException;
import com.alvitra.sef.network.LinkAddress;
import com.alvitra.sef.network.tlp.impl.ConnectionChannelFactory;

import java.util.List;

/**
 * Makes TLP connections to other nodes, for the connection types it has state handlers for.
 */
public interface ConnectionFactory {
    /**
     * One handler per connection-type byte. The accepting side refuses channels whose type has no
     * handler here.
     */
    void addConnectionStateHandler(byte connectionType, ConnectionStateHandler handler);

    void removeConnectionStateHandler(byte connectionType);

    List<Byte> listConnectionStateHandlers();

    void setRequestThreadPool(ThreadPoolType poolType, int poolSize);

    void setConnectionChannelFactory(ConnectionChannelFactory channelFactory);

    Connection createConnection(LinkAddress address, long timeout) throws FabricException;

    Connection createConnection(LinkAddress address, long timeout, byte connectionType) throws FabricException;

    void destroy();
}
