package com.alvitra.lib.utils;

import java.io.RandomAccessFile;

/**
 * An input stream over a random access file, read from its current position; hands on to
 * commons-io's stream of the same name.
 */
public class RandomAccessFileInputStream extends org.apache.commons.io.input.RandomAccessFileInputStream {

    public RandomAccessFileInputStream(RandomAccessFile file) {
        super(file);
    }
}
