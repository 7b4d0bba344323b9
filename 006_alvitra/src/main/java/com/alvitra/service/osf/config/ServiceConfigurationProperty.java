/*
 * Holds one named value of a service's configuration, fixed when constructed; the value may be any
 * object.
 */
package com.alvitra.service.osf.config;

/**
 * A property of a service's configuration.
 */
public class ServiceConfigurationProperty {
    private final String name;
    private final Object value;

    public ServiceConfigurationProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
