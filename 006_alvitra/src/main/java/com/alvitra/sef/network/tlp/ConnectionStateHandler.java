package com.alvitra.sef.network.tlp;

/**
 * Told of the connections of its connection type as they are made.
 */
public interface ConnectionStateHandler {
    void connectionCreated(Connection connection);
}
