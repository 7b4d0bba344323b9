/*
 * Keeps one service's properties keyed by each property's own name, in first-added order; adding a
 * property whose name is already held replaces its value but keeps its original position.
 */
package com.alvitra.runtime.mf.admin.sco;

import com.alvitra.service.osf.config.ServiceConfigurationProperty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The configuration of one service: its properties by name.
 */
public class ServiceConfigurationObject {
    private final Map<String, ServiceConfigurationProperty> properties = new LinkedHashMap<>();

    public void addProperty(ServiceConfigurationProperty property) {
        properties.put(property.getName(), property);
    }

    public Set<String> getPropertyNames() {
        return properties.keySet();
    }

    public ServiceConfigurationProperty getProperty(String name) {
        return properties.get(name);
    }
}
