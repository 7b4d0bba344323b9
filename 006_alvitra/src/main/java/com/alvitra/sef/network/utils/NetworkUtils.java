package com.alvitra.sef.network.utils;

import com.alvitra.sef.network.tlp.SocketConfiguration;

import java.io.IOException;
import java.net.Socket;

/**
 * Socket helpers of the fabric's network layer.
 */
public class NetworkUtils {

    /** Applies the configuration to a socket, before it connects when isClient is set. */
    public static void configureSocket(Socket socket, SocketConfiguration configuration, boolean isClient) throws IOException {
        socket.setTcpNoDelay(configuration.isTcpNoDelay());
        socket.setKeepAlive(configuration.isKeepAlive());
    }
}
