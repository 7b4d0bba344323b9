package com.alvitra.sef.dispatcher;

import com.alvitra.Trace;
import com.alvitra.slex.MFSession;

/**
 * The progress messages of an operation, logged with the session the operation runs in on its
 * thread.
 */
public class SLOperationLogger {
    private static final ThreadLocal<MFSession> SESSION = new ThreadLocal<>();

    /** @param session the session of the operation that runs on this thread, or null */
    public static void setCurrentSession(MFSession session) {
        SESSION.set(session);
    }

    public static void log(String message) {
        MFSession session = SESSION.get();
        Trace.logInfo(SLOperationLogger.class, (session == null ? "" : "[" + session.getSLSessionName() + "] ") + message.trim());
    }
}
