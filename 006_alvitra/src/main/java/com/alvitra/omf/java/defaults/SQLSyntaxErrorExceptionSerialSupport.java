/*
 * Rebuilds a deserialized exception from its message as a SQLSyntaxErrorException, under the
 * non-transient SQL support.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLSyntaxErrorException;

public class SQLSyntaxErrorExceptionSerialSupport 
extends SQLNonTransientExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLSyntaxErrorException(message);
	}
}
