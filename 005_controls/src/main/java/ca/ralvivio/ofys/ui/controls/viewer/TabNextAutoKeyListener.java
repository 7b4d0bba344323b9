/*
 * Turns '+' and '-' typed in a Text into tab forward and tab back. The key press is cancelled so
 * the character is not typed, and a Traverse event with the matching detail is sent to the field.
 * One shared stateless instance serves every field.
 */
package ca.ralvivio.ofys.ui.controls.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public class TabNextAutoKeyListener implements KeyListener {
	
	private static final KeyListener instance = new TabNextAutoKeyListener();
	
	@Override
	public void keyPressed(KeyEvent event) {
		Text t = (Text)event.getSource();
		if (event.character == '+') {
		  Event e = new Event();
		  e.keyCode = SWT.TAB;
		  e.detail = SWT.TRAVERSE_TAB_NEXT;
		  event.doit = false;
		  t.notifyListeners(SWT.Traverse, e);
		} else if (event.character == '-') {
		  Event e = new Event();
		  e.keyCode = SWT.TAB;
		  e.detail = SWT.TRAVERSE_TAB_PREVIOUS;
		  event.doit = false;
		  t.notifyListeners(SWT.Traverse, e);
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
	}

	public static KeyListener getInstance() {
	  return instance;
	}

}
