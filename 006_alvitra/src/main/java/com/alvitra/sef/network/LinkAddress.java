/*
 * Holds a link's protocol and socket address together; the constructor sets both once, and the two
 * getters only read them back.
 */
package com.alvitra.sef.network;

import java.net.InetSocketAddress;

/**
 * The protocol, host and port of a fabric link.
 */
public class LinkAddress {
    private final LinkProtocol protocol;
    private final InetSocketAddress address;

    public LinkAddress(LinkProtocol protocol, InetSocketAddress address) {
        this.protocol = protocol;
        this.address = address;
    }

    public LinkProtocol getProtocol() {
        return protocol;
    }

    public InetSocketAddress getAddress() {
        return address;
    }
}
