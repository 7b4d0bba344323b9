package com.alvitra.lib.fs.client;

/**
 * Joins the parts of a file into one; the codec type names how.
 */
public interface FileCodec {

    enum FileCodecType {
        BINARY,
        AUDIO
    }
}
