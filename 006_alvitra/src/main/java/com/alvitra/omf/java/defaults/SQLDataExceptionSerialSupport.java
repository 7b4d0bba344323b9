/*
 * Rebuilds a deserialized exception from its message as a SQLDataException, under the
 * non-transient SQL support.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLDataException;

public class SQLDataExceptionSerialSupport 
extends SQLNonTransientExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLDataException(message);
	}
}
