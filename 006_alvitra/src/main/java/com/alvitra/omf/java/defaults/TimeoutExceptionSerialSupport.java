/*
 * Overrides the createInstance hook to produce a java.util.concurrent.TimeoutException that
 * carries the given message.
 */
package com.alvitra.omf.java.defaults;

import java.util.concurrent.TimeoutException;

public class TimeoutExceptionSerialSupport extends ExceptionSerialSupport {

	public TimeoutExceptionSerialSupport() {}

	@Override
	protected Throwable createInstance(String msg) {
		return new TimeoutException(msg);
	}

}
