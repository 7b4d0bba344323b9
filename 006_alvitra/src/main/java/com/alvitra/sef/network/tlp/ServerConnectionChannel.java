package com.alvitra.sef.network.tlp;

import java.net.Socket;

/**
 * The channel a node receives the other side's requests on.
 */
public interface ServerConnectionChannel {
    Socket getSocket();
}
