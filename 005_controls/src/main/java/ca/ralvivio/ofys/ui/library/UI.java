package ca.ralvivio.ofys.ui.library;

import org.eclipse.swt.events.MouseEvent;

/**
 * Helpers for user input.
 */
public class UI {

	public static boolean rightClick(MouseEvent e) {
		return e.button == 3;
	}
}
