/*
 * A text cell editor for codes of at most six digits. The verify listener refuses anything but
 * digits and deletions, and once six characters are present a digit is taken only if it replaces a
 * selection. The shared listeners auto-advance on a full field and handle '+'/'-'.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.ui.controls.viewer.AutoTabNextModifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.SelectAllText;
import ca.ralvivio.ofys.ui.controls.viewer.TabNextAutoKeyListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class CodeTextCellEditor extends MyTextCellEditor {

	/**
	 * Create a new text cell editor for a code of up to 6 digits.
	 * 
	 * @param parent The parent of this component
	 */
	public CodeTextCellEditor(Composite parent) {
		super(parent);
		((Text)getControl()).addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verifyCode((Text)getControl(), e.character);
			}
		});
		((Text)getControl()).setTextLimit(6);
		((Text)getControl()).addModifyListener(AutoTabNextModifyListener.getInstance());
		((Text)getControl()).addKeyListener(TabNextAutoKeyListener.getInstance());
		((Text)getControl()).addFocusListener(new SelectAllText());
		((Text)getControl()).addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				
			}

			public void focusLost(FocusEvent e) {
				
			}			
		});
	}
	
	boolean verifyCode(Text code, char newChar) {
		boolean doit = false;

		// Character 0 covers changes that carry no typed character; these pass unchecked.
		if (newChar == 0 || newChar == SWT.BS || newChar == SWT.DEL) {
			doit = true;
		} else {
			if ("1234567890".indexOf(newChar) > -1) {
				// This checks the text before the change. With "123456" and no selection a seventh
				// digit is refused, while with "34" selected it is accepted and replaces them.
				if (code.getText().length() >= 6) {
					if (code.getSelection().x == code.getSelection().y) {
						doit = false;
					} else {
						doit = true;
					}
				} else { 
					doit = true;
				}
			}
		}
		
		return doit;
	}
}
