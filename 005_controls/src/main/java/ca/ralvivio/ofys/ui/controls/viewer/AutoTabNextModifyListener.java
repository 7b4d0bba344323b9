/*
 * Moves focus to the next tab stop once a length-limited Text is full, by sending the field a
 * synthetic Traverse event with TRAVERSE_TAB_NEXT. One stateless shared instance serves every
 * field it is added to.
 */
package ca.ralvivio.ofys.ui.controls.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public class AutoTabNextModifyListener implements ModifyListener {
	
	private static final AutoTabNextModifyListener instance = new AutoTabNextModifyListener();
	
	public static AutoTabNextModifyListener getInstance() {
	  return instance;
	}
	
	@Override
	public void modifyText(ModifyEvent e) {
	  Text text = (Text)e.getSource();
	  if (text.getTextLimit() < Text.LIMIT) {
	    // The trimmed length is what counts, so with a limit of 2 the text "5 " counts as 1 and
	    // focus stays.
	    if (text.getText().trim().length() == text.getTextLimit()) {
	      if (text.getCaretPosition() == text.getTextLimit()) {
	        Event ev = new Event();
	        ev.keyCode = SWT.TAB;
	        ev.detail = SWT.TRAVERSE_TAB_NEXT;
	        text.notifyListeners(SWT.Traverse, ev);
	      }
	    }
	  }
	}

}
