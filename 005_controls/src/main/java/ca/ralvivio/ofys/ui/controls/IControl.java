package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Control;

/**
 * A control of this library that wraps an SWT control.
 */
public interface IControl {

	Control getControl();
}
