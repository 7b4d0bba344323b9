/*
 * Rebuilds a deserialized exception from its message as a SQLNonTransientConnectionException,
 * under the non-transient SQL support.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLNonTransientConnectionException;

public class SQLNonTransientConnectionExceptionSerialSupport 
extends SQLNonTransientExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLNonTransientConnectionException(message);
	}
}
