package com.alvitra.sef.network.tlp;

/**
 * The options a connection channel's socket is opened with.
 */
public class SocketConfiguration {
    private boolean tcpNoDelay = true;
    private boolean keepAlive = true;

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }
}
