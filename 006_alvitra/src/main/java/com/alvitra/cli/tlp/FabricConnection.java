package com.alvitra.cli.tlp;

import com.alvitra.runtime.RuntimeContext;
import com.alvitra.slex.slang.SLSession;
import com.alvitra.slex.slang.SLSessionException;

/**
 * A client's connection to the fabric, made for a user. Its SL sessions run on this node.
 */
public class FabricConnection {
    private final String userName;

    public FabricConnection(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /** Opens an SL session of the connection's user on this node, which must be running (run level 4). */
    public SLSession createSLSession() throws FabricConnectionException, SLSessionException {
        if (userName == null) {
            throw new FabricConnectionException("The connection has no user.");
        }
        if (RuntimeContext.getInstance().getRunLevel() < 4) {
            throw new SLSessionException("The node is not running.");
        }
        return new SLSession(userName);
    }
}
