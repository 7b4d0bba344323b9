package ca.ralvivio.ofys.ui.library.log;

import java.util.logging.Logger;

/**
 * Records the operations the user starts, with what they act on.
 */
public class Log {

	private static final Logger logger = Logger.getLogger(Log.class.getName());

	public static void logOperation(String operation) {
		logger.fine(operation);
	}

	public static void logOperation(String operation, Object subject) {
		logger.fine(operation + " " + subject);
	}
}
