/*
 * Overrides the createInstance hook to produce a ZipException that carries the given message.
 */
package com.alvitra.omf.java.defaults;

import java.util.zip.ZipException;

public class ZipExceptionSerialSupport extends ExceptionSerialSupport {

	public ZipExceptionSerialSupport() {}

	@Override
	protected Throwable createInstance(String msg) {
		return new ZipException(msg);
	}

}
