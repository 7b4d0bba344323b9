/*
 * Resolves a user name to the User held in the node's security context, throwing SecurityException
 * otherwise.
 */
package com.alvitra.sef.security;

/**
 * Finds the users a node knows by name.
 */
public class SecurityManager {
    private final SecurityContext securityContext;

    public SecurityManager(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    public User lookupUser(String name) {
        ComponentOwner owner = securityContext != null ? securityContext.getOwner(name) : null;
        // A null name, a missing context, an unknown name or the name of a group all end here.
        if (!(owner instanceof User)) {
            throw new java.lang.SecurityException("User '" + name + "' is not known on this node.");
        }
        return (User) owner;
    }
}
