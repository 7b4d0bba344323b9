package com.alvitra.runtime;

import com.alvitra.repository.cli.RepositoryAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * The services registered on the node: those configured in its repository, named
 * {@code <service type>.<service name>}.
 */
public class ServiceManager {
    private final RepositoryAccessor repository;

    public ServiceManager(RepositoryAccessor repository) {
        this.repository = repository;
    }

    public List<String> listRegisteredServices() {
        List<String> services = new ArrayList<>();
        for (String serviceType : repository.listServiceTypes()) {
            repository.listServicesByType(serviceType).forEach(service -> services.add(serviceType + "." + service));
        }
        return services;
    }
}
