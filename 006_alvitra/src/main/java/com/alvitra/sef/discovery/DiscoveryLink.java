package com.alvitra.sef.discovery;

import java.net.InetSocketAddress;

/**
 * A node found by discovery: the address its listener is reached at.
 */
public class DiscoveryLink {
    private final InetSocketAddress address;

    public DiscoveryLink(InetSocketAddress address) {
        this.address = address;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return address.getHostString() + ":" + address.getPort();
    }
}
