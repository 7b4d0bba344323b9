package com.alvitra.lib.fs.client;

import java.util.List;

/**
 * Joins the parts of a file into one; the codec type names how.
 */
public interface FileCodec {

    /** Writes the input files, in order, joined into the output file. */
    void mergeFiles(String outputFile, List<String> inputFiles, String args) throws Exception;

    enum FileCodecType {
        BINARY,
        AUDIO
    }
}
