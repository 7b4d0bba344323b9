/*
 * Merges files by plain concatenation: mergeFiles opens the output once and copies each input into
 * it in list order, so the output's length is the sum of the inputs' lengths.
 */
package com.alvitra.lib.fs.client;

import com.alvitra.lib.utils.FileIOUtils;
import com.alvitra.lib.utils.UtilitiesException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Joins files by appending their bytes in order.
 */
public class BinaryFileCodec implements FileCodec {

    /** @param args not used by this codec */
    @Override
    public void mergeFiles(String outputFile, List<String> inputFiles, String args) throws IOException, UtilitiesException {
        // FileOutputStream truncates an existing output file, and an empty input list leaves an
        // empty output file.
        try (OutputStream output = new FileOutputStream(outputFile)) {
            for (String inputFile : inputFiles) {
                // Each input is closed right after its copy, so only one is open at a time; a
                // failing copy leaves the output holding the inputs copied so far.
                try (InputStream input = new FileInputStream(inputFile)) {
                    FileIOUtils.copy(input, output);
                }
            }
        }
    }
}
