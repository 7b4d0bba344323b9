package com.alvitra.ds.session;

import com.alvitra.ds.DataspaceStore;

/**
 * Makes the system sessions of a store: the shared one, or a new one that its caller closes.
 */
public class SessionManager {
    private final DataspaceStore store;
    private Session sysSession;

    public SessionManager(DataspaceStore store) {
        this.store = store;
    }

    public synchronized Session getSysSession() {
        if (sysSession == null) {
            sysSession = newSysSession();
        }
        return sysSession;
    }

    public Session newSysSession() {
        return store.connect(null);
    }
}
