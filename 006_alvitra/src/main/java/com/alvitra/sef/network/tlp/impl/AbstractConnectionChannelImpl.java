package com.alvitra.sef.network.tlp.impl;

import com.alvitra.sef.network.tlp.SocketConfiguration;

import java.net.Socket;

/**
 * One socket of a connection, with the configuration it is opened with.
 */
abstract class AbstractConnectionChannelImpl {
    private final SocketConfiguration socketConfiguration = new SocketConfiguration();
    private Socket socket;

    /** @param initiator whether this side opened the socket */
    void init(Socket socket, boolean initiator) {
        this.socket = socket;
    }

    SocketConfiguration getSocketConfiguration() {
        return socketConfiguration;
    }

    public Socket getSocket() {
        return socket;
    }
}
