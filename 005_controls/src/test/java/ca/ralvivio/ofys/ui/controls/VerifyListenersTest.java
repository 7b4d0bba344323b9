/*
 * Each test types through xdotool and reads back what the verify listeners let into the Text. The
 * number field is a plain Text with the shared NumberVerifyListener. The cell editors go through
 * show, which brings the shell to the front before revealing the editor.
 */
package ca.ralvivio.ofys.ui.controls;

import static org.junit.Assert.assertEquals;

import ca.ralvivio.ofys.ui.controls.viewer.NumberVerifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.celleditors.ChiffreTextCellEditor;
import ca.ralvivio.ofys.ui.controls.viewer.celleditors.DateTextCellEditor;
import ca.ralvivio.ofys.ui.controls.viewer.celleditors.HeureTextCellEditor;

import java.time.LocalDate;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * Typing into the number field and a cell editor, whose verify listeners refuse a wrong key.
 */
public class VerifyListenersTest {

	private final Shell shell = Keyboard.shell();

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void numberFieldRefusesLetters() {
		Text number = new Text(shell, SWT.BORDER);
		number.addVerifyListener(NumberVerifyListener.getInstance());
		Keyboard.open(shell);
		// Only the letter is dropped; the minus sign and the point pass.
		Keyboard.type(number, "-12a.5");
		assertEquals("-12.5", number.getText());
	}

	@Test
	public void digitEditorRefusesLettersAndStopsAtItsLimit() {
		// With 3 as the limit, the letter b is refused and, after 4, 2 and 5, the final 9 is
		// refused too.
		Text text = show(new ChiffreTextCellEditor(shell, 3));
		Keyboard.type(text, "4b259");
		assertEquals("425", text.getText());
	}

	@Test
	public void dateShortcutLetterSetsTheDateItComputes() {
		Text text = show(new DateTextCellEditor(shell));
		// The letter h is expected to replace the day of the set text with the last day of its
		// month, here 28.
		text.setText("2026-02-10");
		Keyboard.type(text, "h");
		assertEquals("2026-02-28", text.getText());
	}

	@Test
	public void datePartialEntryIsCompletedWithTheCurrentYear() {
		Text text = show(new DateTextCellEditor(shell));
		// Month 3 and day 15, typed without a year and closed by the plus sign, are expected to
		// give a full date. The expected year is computed at run time, so the test holds in any
		// year.
		Keyboard.type(text, "315+");
		assertEquals(LocalDate.now().getYear() + "-03-15", text.getText());
	}

	@Test
	public void hourTypedDigitByDigitGetsItsPoint() {
		Text text = show(new HeureTextCellEditor(shell));
		Keyboard.type(text, "750");
		assertEquals("7.50", text.getText());
	}

	/**
	 * Shows the editor as a table does once the shell has the keyboard: losing the focus hides it.
	 */
	private Text show(CellEditor editor) {
		Text text = (Text) editor.getControl();
		Keyboard.open(shell);
		// Keyboard.open alone may leave another window active. focus waits up to 3 s for this
		// shell, so the editor shown next doesn't lose the focus at once.
		Keyboard.focus(shell);
		text.setVisible(true);
		return text;
	}
}
