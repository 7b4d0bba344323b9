/*
 * Wraps an SWT Text for forms, exposes it through IControl, and passes text, shell and layout data
 * straight through.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.IControl;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A text of the library's forms; null text is shown as empty.
 */
public class MyText implements IControl
{
	private final Text text;

	public MyText( Composite parent, int style )
	{
		text = new Text( parent, style );
	}

	public String getText()
	{
		return text.getText();
	}

	public void setText( String s )
	{
		// SWT's Text refuses a null string, so null is stored as empty, and getText then returns
		// "" rather than null.
		text.setText( s == null ? "" : s );
	}

	public Shell getShell()
	{
		return text.getShell();
	}

	public void setLayoutData( Object layoutData )
	{
		text.setLayoutData( layoutData );
	}

	public Control getControl()
	{
		return text;
	}
}
