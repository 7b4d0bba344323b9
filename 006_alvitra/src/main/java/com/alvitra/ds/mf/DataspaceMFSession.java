package com.alvitra.ds.mf;

import com.alvitra.ds.session.Session;
import com.alvitra.slex.MFSession;

/**
 * A management session whose statements run on a dataspace session.
 */
public interface DataspaceMFSession extends MFSession {
    Session getSession();
}
