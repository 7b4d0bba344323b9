package ca.ralvivio.ofys.ui.controls;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds a message dialog with its own buttons and area. Subclasses fill the area and decide
 * what each button does.
 */
public class MyMessageDialogBuilder
{
	private Shell parent;

	private String title;

	private String[] buttonLabels = { IDialogConstants.OK_LABEL };

	private int defaultButton = 0;

	public void setParent( Shell parent )
	{
		this.parent = parent;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	public void setButtonLabels( String... buttonLabels )
	{
		this.buttonLabels = buttonLabels;
	}

	/**
	 * The index of the button that Enter presses; -1 for none.
	 */
	public void setDefaultButton( int defaultButton )
	{
		this.defaultButton = defaultButton;
	}

	/**
	 * Opens the dialog and waits until it closes.
	 * 
	 * @return the index of the button that closed it, or -1 when it was closed otherwise
	 */
	public int open()
	{
		MessageDialog dialog = new MessageDialog( parent, title, null, null, MessageDialog.NONE, defaultButton,
				buttonLabels )
		{
			@Override
			protected Control createCustomArea( Composite area )
			{
				return MyMessageDialogBuilder.this.createCustomArea( area );
			}

			@Override
			protected boolean customShouldTakeFocus()
			{
				return MyMessageDialogBuilder.this.customShouldTakeFocus();
			}

			@Override
			protected void buttonPressed( int buttonId )
			{
				if ( MyMessageDialogBuilder.this.buttonPressed( buttonId ) )
					super.buttonPressed( buttonId );
			}
		};
		return dialog.open();
	}

	/**
	 * Returns whether the dialog closes.
	 */
	protected boolean buttonPressed( int buttonid )
	{
		return true;
	}

	protected boolean customShouldTakeFocus()
	{
		return false;
	}

	protected Control createCustomArea( Composite parent )
	{
		return null;
	}
}
