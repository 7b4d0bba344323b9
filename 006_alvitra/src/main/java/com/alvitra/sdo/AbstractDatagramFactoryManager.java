package com.alvitra.sdo;

import com.alvitra.sdo.mf.admin.DatagramFactoryManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The base of a context's datagram factory manager: the factories registered by name.
 */
public abstract class AbstractDatagramFactoryManager implements DatagramFactoryManager {
    private final Map<String, Object> factories = new ConcurrentHashMap<>();

    public void registerDatagramFactory(String name, Object factory) {
        factories.put(name, factory);
    }

    @Override
    public Object lookupDatagramFactory(String name) {
        return factories.get(name);
    }
}
