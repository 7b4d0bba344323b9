/*
 * A composite whose single child, an AssistText that fills it through FillLayout, holds a
 * template's text on several wrapped lines; getText and setText pass straight to that child.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.ui.controls.textAssistant.AssistText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The text of a template, on several lines, written in an AssistText.
 */
public class TemplateTextControl extends Composite
{
	private final AssistText text;

	public TemplateTextControl( Composite parent, int style )
	{
		super( parent, style );
		setLayout( new FillLayout() );
		text = new AssistText( this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER );
	}

	public String getText()
	{
		return text.getText();
	}

	public void setText( String s )
	{
		text.setText( s );
	}
}
