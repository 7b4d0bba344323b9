/*
 * Opens TemplateTextDialog on a real shell and steers it with xdotool from a runnable queued
 * before open(). That runnable runs only once the dialog's event loop dispatches events, so it
 * finds the dialog shell. One test saves a named template and checks the returned code, the filled
 * XTemplate and the store. The other empties the name, records the warning shell and cancels.
 * guard arms closeAll before each test and close cancels it afterwards.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.Keyboard;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TemplateTextDialogTest {

	private final TemplateAccessorClient accessor = TemplateAccessorClient.getInstance();

	private final Shell shell = Keyboard.shell();

	/**
	 * Closes what is left open after 30 s, so a test whose typing went astray ends.
	 */
	private final Runnable closeAll = new Runnable() {
		public void run() {
			if (!shell.isDisposed()) {
				for (Shell open : shell.getShells())
					open.dispose();
			}
		}
	};

	@Before
	public void guard() {
		shell.getDisplay().timerExec(30000, closeAll);
	}

	@After
	public void close() {
		// A negative delay cancels the pending closeAll timer.
		shell.getDisplay().timerExec(-1, closeAll);
		shell.dispose();
	}

	@Test
	public void savingFillsTheTemplateAndStoresIt() {
		final XTemplate template = new XTemplate(XCompletionProposalType.LETTER, "Nouveau gabarit", "", null);
		Keyboard.open(shell);
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				Shell dialog = dialog();
				// Typing nothing only focuses the name field, so ctrl+a then selects its preset
				// text and the next typing replaces it.
				Keyboard.type(find(dialog, Text.class, null), "");
				Keyboard.key("ctrl+a");
				Keyboard.type(find(dialog, Text.class, null), "Lettre de sortie");
				Keyboard.type(find(dialog, StyledText.class, null), "Sortie ce jour.");
				// Per the asserts below, this click ends the open() call.
				Keyboard.click(find(dialog, Button.class, "Sauvegarder"));
			}
		});
		int button = new TemplateTextDialog(shell, template, accessor).open();

		// The code that open() is expected to return after a save.
		assertEquals(1, button);
		assertEquals("Lettre de sortie", template.getName());
		assertEquals("Sortie ce jour.", template.getText());
		// Saving gives the template an id, and the lowercase search term below finds it in the
		// store. The delete at the end leaves the store as it was.
		assertNotNull(template.getId());
		List<XTemplate> found = accessor.find(XCompletionProposalType.LETTER, "sortie");
		assertEquals(1, found.size());
		assertEquals("Sortie ce jour.", found.get(0).getText());
		accessor.delete(template.getId());
	}

	@Test
	public void aFailedSaveWarnsAndKeepsTheDialogOpen() {
		final XTemplate template = new XTemplate(XCompletionProposalType.LETTER, "Sans nom", "", null);
		final List<String> warnings = new ArrayList<String>();
		Keyboard.open(shell);
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				final Shell dialog = dialog();
				Keyboard.type(find(dialog, Text.class, null), "");
				// Select all followed by BackSpace empties the name, the case this test expects a
				// save to refuse.
				Keyboard.key("ctrl+a", "BackSpace");
				// the warning's own loop runs this, then the dialog takes the next click
				shell.getDisplay().timerExec(800, new Runnable() {
					public void run() {
						// Each child shell of the dialog has its title recorded; the test expects
						// the single warning.
						for (Shell open : dialog.getShells())
							warnings.add(open.getText());
						// Return closes the warning; the dialog is still open and is then
						// cancelled.
						Keyboard.key("Return");
						Keyboard.click(find(dialog, Button.class, "Annuler"));
					}
				});
				// The timer is set before this click because the click starts the warning's loop,
				// which may not return until the warning is closed.
				Keyboard.click(find(dialog, Button.class, "Sauvegarder"));
			}
		});
		int button = new TemplateTextDialog(shell, template, accessor).open();

		// The code expected after cancelling. Nothing must be stored under the template's starting
		// name.
		assertEquals(3, button);
		assertEquals(1, warnings.size());
		assertEquals("Avertissement", warnings.get(0));
		assertTrue(accessor.find(XCompletionProposalType.LETTER, "Sans nom").isEmpty());
	}

	/**
	 * The first visible child shell of the test shell is taken as the open dialog.
	 */
	private Shell dialog() {
		for (Shell open : shell.getShells()) {
			if (open.isVisible())
				return open;
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * The first control of the type, and with the text when text is not null.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		// Searches depth first through nested composites and returns null when nothing matches. A
		// text is compared through Button.getText, so a text is passed only when looking for a
		// button.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText())))
				return (T) child;
			if (child instanceof Composite) {
				T found = find((Composite) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
