package com.alvitra.slex.slang;

import com.alvitra.runtime.RuntimeContext;
import com.alvitra.sdo.operation.SLResponse;
import com.alvitra.slex.LocalMFSession;

/**
 * An SL session of a user on this node: its statements run on the node's operation layer
 * ({@link RuntimeContext#execute}); once closed it runs none.
 */
public class SLSession extends LocalMFSession {
    private boolean closed;

    public SLSession(String userName) {
        super("SLSession", userName);
    }

    /** Runs one statement and gives its answer. */
    public SLResponse execute(String statement) throws Exception {
        if (closed) {
            throw new SLSessionException("The session is closed.");
        }
        return RuntimeContext.getInstance().execute(statement, this, 0);
    }

    public void close() {
        closed = true;
    }
}
