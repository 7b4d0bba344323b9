package com.alvitra.slex;

/**
 * The base of the management sessions of a node: its session settings.
 */
public abstract class AbstractMFSession implements MFSession {
    private final SLSessionData sessionData = new SLSessionData();

    @Override
    public SLSessionData getSLSessionData() {
        return sessionData;
    }
}
