package com.alvitra.slex.file;

import com.alvitra.slex.MFSession;

import java.io.File;

/**
 * Makes the stream that writes a file of a management session's client: a file of this machine
 * (the sessions of this node are local).
 */
public class SLFileOutputStreamFactory {

    public SLFileOutputStream create(MFSession session, String fileName) {
        return new SLFileOutputStream(new File(fileName));
    }
}
