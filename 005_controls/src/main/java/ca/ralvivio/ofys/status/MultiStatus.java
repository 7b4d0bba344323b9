package ca.ralvivio.ofys.status;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the problems found by several checks; it is OK while none was added.
 */
public class MultiStatus {

	private final List<String> messages = new ArrayList<String>();

	public void add(String message) {
		messages.add(message);
	}

	public boolean isOK() {
		return messages.isEmpty();
	}

	/**
	 * The problems, one a line.
	 */
	public String getMessage() {
		return String.join("\n", messages);
	}
}
