package com.alvitra.slex;

/**
 * A management session: the component it runs in and the name of its SL session.
 */
public interface MFSession {
    String getComponentName();

    String getSLSessionName();

    /** The user the session runs for. */
    String getOwnerName();

    SLSessionData getSLSessionData();
}
