package com.alvitra.slex.file;

import com.alvitra.slex.MFSession;

import java.io.IOException;

/**
 * Makes the file utilities of a management session for a file of its client. No session
 * transfers files on this node (see SLFileUtils), so a file is refused here.
 */
public class SLFileUtilsFactory {

    public SLFileUtils create(MFSession session, String fileName) throws IOException {
        throw new IOException("No session file transfer on this node for '" + fileName + "'.");
    }
}
