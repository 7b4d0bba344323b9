package ca.ralvivio.ofys.ui.controls.viewer;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Selects the whole text when it gets the focus, so typing replaces it.
 */
public class SelectAllText extends FocusAdapter {

	@Override
	public void focusGained(FocusEvent e) {
		if (e.widget instanceof Text)
			((Text) e.widget).selectAll();
	}
}
