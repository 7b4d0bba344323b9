package com.alvitra.omf.java.defaults;

/**
 * This support class is for all java exception classes in java.lang
 * and those that can support the basic message, stackTrace and cause data
 * model of Throwable
 */
public class ExceptionSerialSupport extends ThrowableSerialSupport {
	
	/**
	 * Rebuilt as a plain Exception from the message. Subclasses override this method to produce
	 * their own type.
	 */
	@Override
	protected Throwable createInstance(String message) {
		return new Exception(message);
	}
	
}
