package com.alvitra.sef.discovery;

import com.alvitra.Trace;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the nodes a client can connect to. No node announces itself on this machine, so the nodes
 * are the ones the setting {@value #LINKS_PROPERTY} lists ("host:port" separated by commas).
 */
public class DiscoveryModule {
    public static final String LINKS_PROPERTY = "alvitra.discovery.links";

    private volatile boolean destroyed;

    public List<DiscoveryLink> discover() {
        List<DiscoveryLink> links = new ArrayList<>();
        if (destroyed) {
            return links;
        }
        for (String link : System.getProperty(LINKS_PROPERTY, "").split(",")) {
            int colon = link.lastIndexOf(':');
            if (colon > 0) {
                try {
                    links.add(new DiscoveryLink(InetSocketAddress.createUnresolved(link.substring(0, colon).trim(),
                            Integer.parseInt(link.substring(colon + 1).trim()))));
                } catch (IllegalArgumentException exception) {
                    Trace.logError(this, "Discovery link '" + link + "' is not valid.");
                }
            }
        }
        return links;
    }

    public void destroy() {
        destroyed = true;
    }
}
