/*
 * Rebuilds a deserialized exception from its message as a SQLFeatureNotSupportedException, under
 * the non-transient SQL support.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLFeatureNotSupportedException;

public class SQLFeatureNotSupportedExceptionSerialSupport 
extends SQLNonTransientExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLFeatureNotSupportedException(message);
	}
}
