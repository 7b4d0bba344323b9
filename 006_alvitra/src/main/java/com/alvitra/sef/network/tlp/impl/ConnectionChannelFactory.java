/*
 * Creates the client and server channel objects that connections are built from. The acceptor
 * calls init on the new channels itself, while cloneChannel returns channels already bound to a
 * socket.
 */
package com.alvitra.sef.network.tlp.impl;

import com.alvitra.sef.network.tlp.ClientConnectionChannel;
import com.alvitra.sef.network.tlp.ServerConnectionChannel;

import java.net.Socket;

/**
 * Makes the channels of connections.
 */
public class ConnectionChannelFactory {

    ClientConnectionChannelImpl createClientChannel(boolean isSSL) {
        return new ClientConnectionChannelImpl();
    }

    ServerConnectionChannelImpl createServerChannel(boolean isSSL) {
        return new ServerConnectionChannelImpl();
    }

    /** A channel like the given one on another socket. */
    ClientConnectionChannel cloneChannel(ClientConnectionChannel channel, Socket socket) {
        // The new channel is bound to the given socket with initiator false. It gets its own
        // default SocketConfiguration.
        ClientConnectionChannelImpl result = new ClientConnectionChannelImpl();
        result.init(socket, false);
        return result;
    }

    ServerConnectionChannel cloneChannel(ServerConnectionChannel channel, Socket socket) {
        ServerConnectionChannelImpl result = new ServerConnectionChannelImpl();
        result.init(socket, false);
        return result;
    }
}
