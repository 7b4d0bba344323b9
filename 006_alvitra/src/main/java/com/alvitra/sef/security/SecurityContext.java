package com.alvitra.sef.security;

import com.alvitra.lib.utils.CIString;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users and groups a node knows, and the user the node itself runs as.
 */
public class SecurityContext {
    private final User user;
    private final Map<CIString, ComponentOwner> owners = new ConcurrentHashMap<>();

    public SecurityContext(User user, ComponentOwner... others) {
        this.user = user;
        owners.put(user.getName(), user);
        for (ComponentOwner owner : others) {
            owners.put(owner.getName(), owner);
        }
    }

    public User getUser() {
        return user;
    }

    public ComponentOwner getOwner(String name) {
        return name != null ? owners.get(new CIString(name)) : null;
    }
}
