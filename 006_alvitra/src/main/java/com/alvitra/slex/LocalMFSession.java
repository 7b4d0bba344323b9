package com.alvitra.slex;

/**
 * A management session opened on this node itself (by the SLANG tool or the scheduler): it runs
 * for the given user, and its client's files are this machine's files.
 */
public class LocalMFSession extends AbstractMFSession {
    private final String componentName;
    private final String ownerName;

    public LocalMFSession(String componentName, String ownerName) {
        this.componentName = componentName;
        this.ownerName = ownerName;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    @Override
    public String getSLSessionName() {
        return componentName + "." + ownerName;
    }

    @Override
    public String getOwnerName() {
        return ownerName;
    }
}
