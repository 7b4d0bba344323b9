/*
 * A text cell editor for values of at most two digits, with the same checks as CodeTextCellEditor
 * at a limit of 2. It takes digits and deletions only, and a third digit only when it replaces a
 * selection.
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

public class CongeTextCellEditor extends MyTextCellEditor {

	/**
	 * Create a new text cell editor for a value of up to 2 digits.
	 * 
	 * @param parent The parent of this component
	 */
	public CongeTextCellEditor(Composite parent) {
		super(parent);
		((Text)getControl()).addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verifyCode((Text)getControl(), e.character);
			}
		});
		((Text)getControl()).setTextLimit(2);
		((Text)getControl()).addModifyListener(AutoTabNextModifyListener.getInstance());
		((Text)getControl()).addKeyListener(TabNextAutoKeyListener.getInstance());
		((Text)getControl()).addFocusListener(new SelectAllText());
	}
	
	boolean verifyCode(Text conge, char newChar) {
		boolean doit = false;

		// Deletions and changes with no typed character pass without checks.
		if (newChar == 0 || newChar == SWT.BS || newChar == SWT.DEL) {
			doit = true;
		} else {
			if ("1234567890".indexOf(newChar) > -1) {
				// With "12" and no selection, typing "3" is refused; with "2" selected it is
				// accepted and the text becomes "13".
				if (conge.getText().length() >= 2) {
					if (conge.getSelection().x == conge.getSelection().y) {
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
