/*
 * Pairs the channel this node sends on with the one it receives on, under the UUID shared with the
 * peer. close() closes both sockets.
 */
package com.alvitra.sef.network.tlp.impl;

import com.alvitra.sef.network.LinkAddress;
import com.alvitra.sef.network.tlp.ClientConnectionChannel;
import com.alvitra.sef.network.tlp.Connection;
import com.alvitra.sef.network.tlp.ConnectionStateHandler;
import com.alvitra.sef.network.tlp.ServerConnectionChannel;

import java.io.IOException;
import java.util.UUID;

/**
 * A TLP connection: the channel this node sends on and the one it receives on.
 */
public class ConnectionImpl implements Connection {
    private final ConnectionFactoryImpl factory;
    private final ClientConnectionChannel clientChannel;
    private final ServerConnectionChannel serverChannel;
    private final ConnectionStateHandler stateHandler;
    private LinkAddress linkAddress;
    /**
     * Null until setUniqueKey is called. The acceptor sets it right after construction to the UUID
     * read during the handshake.
     */
    private UUID uniqueKey;

    ConnectionImpl(ConnectionFactoryImpl factory, ClientConnectionChannel clientChannel,
                   ServerConnectionChannel serverChannel, ConnectionStateHandler stateHandler) {
        this.factory = factory;
        this.clientChannel = clientChannel;
        this.serverChannel = serverChannel;
        this.stateHandler = stateHandler;
    }

    void setLinkAddress(LinkAddress linkAddress) {
        this.linkAddress = linkAddress;
    }

    void setUniqueKey(UUID uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    @Override
    public UUID getUniqueKey() {
        return uniqueKey;
    }

    /**
     * The client socket is closed first, then the server socket, both through
     * TLPUtils.closeInvalidSocket.
     */
    @Override
    public void close() {
        TLPUtils.closeInvalidSocket(clientChannel.getSocket());
        TLPUtils.closeInvalidSocket(serverChannel.getSocket());
    }
}
