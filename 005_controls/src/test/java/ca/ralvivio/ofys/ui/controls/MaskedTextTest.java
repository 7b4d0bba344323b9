/*
 * Drives MaskedText with real keystrokes from Keyboard and checks the text and background colour
 * it shows. The phone mask writes its own punctuation, drops a letter and refuses a digit past its
 * end. The second mask turns letters to upper case and, as the test expects, counts as complete
 * before its last digit is typed.
 */
package ca.ralvivio.ofys.ui.controls;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class MaskedTextTest {

	private final Shell shell = Keyboard.shell();

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void typingWritesTheFormatAndRefusesWhatDoesNotFit() {
		MaskedText phone = new MaskedText(shell, SWT.BORDER, "(000) 000-0000", MaskedText.VALID_WITH_COLOR, 0);
		Text text = phone.myText;
		Text plain = new Text(shell, SWT.BORDER);
		Keyboard.open(shell);
		// The background of a plain Text, read once the shell is open, is the colour a complete
		// entry is expected to show.
		RGB normal = plain.getBackground().getRGB();

		Keyboard.type(text, "514x555");
		assertEquals("(514) 555", text.getText());
		// While the entry is incomplete, the test expects this pink background.
		assertEquals(new RGB(255, 210, 210), text.getBackground().getRGB());

		Keyboard.type(text, "1234");
		assertEquals("(514) 555-1234", text.getText());
		assertEquals(normal, text.getBackground().getRGB());

		// A digit past the mask's last position leaves the text unchanged.
		Keyboard.type(text, "5");
		assertEquals("(514) 555-1234", text.getText());
	}

	@Test
	public void caseTypeAndOptionalPositions() {
		MaskedText code = new MaskedText(shell, SWT.BORDER, "AA-99", MaskedText.VALID_WITH_COLOR, 1);
		Keyboard.open(shell);
		Keyboard.type(code.myText, "qc");
		assertEquals("QC", code.myText.getText());
		Keyboard.type(code.myText, "1");
		assertEquals("QC-1", code.myText.getText());
		// only optional positions are left, so the entry counts as complete
		assertEquals(new Text(shell, SWT.NONE).getBackground().getRGB(), code.myText.getBackground().getRGB());
	}
}
