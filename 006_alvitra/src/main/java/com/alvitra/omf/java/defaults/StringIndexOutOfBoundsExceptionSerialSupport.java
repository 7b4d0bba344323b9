/*
 * Overrides the createInstance hook to produce a StringIndexOutOfBoundsException that carries the
 * given message.
 */
package com.alvitra.omf.java.defaults;

public class StringIndexOutOfBoundsExceptionSerialSupport extends RuntimeExceptionSerialSupport {

	public StringIndexOutOfBoundsExceptionSerialSupport() {}

	@Override
	protected Throwable createInstance(String msg) {
		return new StringIndexOutOfBoundsException(msg);
	}

}
