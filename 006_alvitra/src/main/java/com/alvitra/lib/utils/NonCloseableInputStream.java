package com.alvitra.lib.utils;

import org.apache.commons.io.input.CloseShieldInputStream;

import java.io.InputStream;

/**
 * A view of a stream that a reader may close without closing the stream under it.
 */
public class NonCloseableInputStream extends CloseShieldInputStream {

    @SuppressWarnings("deprecation")
    public NonCloseableInputStream(InputStream inputStream) {
        super(inputStream);
    }
}
