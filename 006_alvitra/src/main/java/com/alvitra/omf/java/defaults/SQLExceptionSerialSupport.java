/*
 * Rebuilds a deserialized exception from its message as a SQLException.
 */
package com.alvitra.omf.java.defaults;

import java.sql.SQLException;

public class SQLExceptionSerialSupport extends ExceptionSerialSupport {

	@Override
	protected Throwable createInstance(String message) {
		return new SQLException(message);
	}
}
