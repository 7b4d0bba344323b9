package com.alvitra.slex;

/**
 * The settings of a management session that its operations read.
 */
public class SLSessionData {
    private int transferBufferSize = 64 * 1024;

    /** The buffer size, in bytes, of the session's file transfers. */
    public int getTransferBufferSize() {
        return transferBufferSize;
    }

    public void setTransferBufferSize(int transferBufferSize) {
        this.transferBufferSize = transferBufferSize;
    }
}
