package com.alvitra.ds.mf;

import com.alvitra.ds.session.Session;
import com.alvitra.slex.MFSession;

/**
 * A management session whose statements run on a dataspace session.
 */
public interface DataspaceMFSession extends MFSession {
    Session getSession();

    /** What the session runs on: its entity is the dataspace. */
    Context getContext();

    /** The context of a dataspace session. */
    interface Context {
        Object getEntity();
    }
}
