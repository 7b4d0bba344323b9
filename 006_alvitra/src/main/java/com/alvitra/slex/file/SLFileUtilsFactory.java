package com.alvitra.slex.file;

import com.alvitra.slex.MFSession;

import java.io.File;

/**
 * Makes the file utilities of a management session for a file of its client: the sessions of
 * this node are local, so the client's files are this machine's.
 */
public class SLFileUtilsFactory {

    public SLFileUtils create(MFSession session, String fileName) {
        return new SLFileUtils(new File(fileName));
    }
}
