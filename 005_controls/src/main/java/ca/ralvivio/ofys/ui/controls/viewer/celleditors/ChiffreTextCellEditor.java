/*
 * A digits-only text cell editor with a length the caller chooses. A verify listener accepts only
 * digits and changes with no typed character. The shared listeners auto-advance when the field is
 * full and move focus on '+'/'-', and a SelectAllText focus listener is added.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.ui.controls.viewer.AutoTabNextModifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.SelectAllText;
import ca.ralvivio.ofys.ui.controls.viewer.TabNextAutoKeyListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ChiffreTextCellEditor extends MyTextCellEditor {

	protected int textLimit;
	/**
	 * Create a new text cell editor that only accepts digits.
	 * 
	 * @param parent The parent of this component
	 * @param textLimit The limit of characters for this component
	 */
	public ChiffreTextCellEditor(Composite parent, int textLimit) {
		super(parent);
		((Text)getControl()).addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verifyCode((Text)getControl(), e.character);
			}
		});
		((Text)getControl()).setTextLimit(textLimit);
		((Text)getControl()).addModifyListener(AutoTabNextModifyListener.getInstance());
		((Text)getControl()).addKeyListener(TabNextAutoKeyListener.getInstance());
		((Text)getControl()).addFocusListener(new SelectAllText());
	}
	
	protected boolean verifyCode(Text code, char newChar) {
		boolean doit = false;

		// Character 0, backspace and delete pass untouched, so deletions and changes that carry no
		// typed character are never refused.
		if (newChar == 0 || newChar == SWT.BS || newChar == SWT.DEL) {
			doit = true;
		} else {
			// Any other character is refused, including letters, signs and ".".
			if ("1234567890".indexOf(newChar) > -1) {
				doit = true;
			}
		}
		
		return doit;
	}
}
