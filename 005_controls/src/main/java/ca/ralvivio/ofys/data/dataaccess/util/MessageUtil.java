/*
 * Shows a warning dialog titled "Avertissement" and shows a null message as empty text.
 */
package ca.ralvivio.ofys.data.dataaccess.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Message boxes shown to the user.
 */
public class MessageUtil {

	public static void warningMsg(Shell shell, String message) {
		MessageDialog.openWarning(shell, "Avertissement", message == null ? "" : message);
	}
}
