/*
 * Wraps an SWT Label so that forms reach it through IControl; setText shows null as an empty
 * label, because Label.setText refuses null.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.IControl;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A label of the library's forms.
 */
public class MyLabel implements IControl
{
	private final Label label;

	public MyLabel( Composite parent, int style )
	{
		label = new Label( parent, style );
	}

	public void setText( String text )
	{
		label.setText( text == null ? "" : text );
	}

	public void setLayoutData( Object layoutData )
	{
		label.setLayoutData( layoutData );
	}

	public Control getControl()
	{
		return label;
	}
}
