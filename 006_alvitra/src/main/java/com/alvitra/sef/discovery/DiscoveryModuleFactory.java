package com.alvitra.sef.discovery;

/**
 * Makes the discovery module of a context.
 */
public class DiscoveryModuleFactory {

    public DiscoveryModule createDiscoveryModule() {
        return new DiscoveryModule();
    }
}
