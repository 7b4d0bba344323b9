package com.alvitra.service.osf.config;

/**
 * A service configuration that cannot be read or changed.
 */
public class ServiceConfigurationException extends com.alvitra.sef.FabricException {
    public ServiceConfigurationException(String message) {
        super(message);
    }
}
