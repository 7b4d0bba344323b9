/*
 * Rebuilds a javassist CannotCompileException from its message, using the exception handling
 * inherited from its superclass.
 */
package com.alvitra.omf.java.defaults;

import javassist.CannotCompileException;

public class CannotCompileExceptionSerialSupport extends ExceptionSerialSupport {
	
	@Override
	protected Throwable createInstance(String message) {
		return new CannotCompileException(message);
	}
	
}
