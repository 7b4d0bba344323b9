package com.alvitra.sef.network.tlp;

import java.net.Socket;

/**
 * The channel a node sends its requests on.
 */
public interface ClientConnectionChannel {
    Socket getSocket();
}
