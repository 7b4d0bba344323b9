package com.alvitra.sef.network.tlp;

import java.util.UUID;

/**
 * A TLP connection between two fabric nodes: a pair of channels, one for each direction of
 * requests, known on both sides by one unique key.
 */
public interface Connection {
    UUID getUniqueKey();

    void close();
}
