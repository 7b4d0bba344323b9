package com.alvitra.lib.zip.zip4j.exception;

/**
 * A failure of the ZIP library; the framework's name for zip4j's exception.
 */
public class ZipException extends net.lingala.zip4j.exception.ZipException {

    public ZipException(net.lingala.zip4j.exception.ZipException cause) {
        super(cause.getMessage(), cause);
    }
}
