/*
 * Saves two global note templates through the template accessor, then builds an SWT window of
 * labelled fields and runs the event loop until the window is disposed. A nested proposer turns
 * the accessor's matching note templates into named propositions. An anonymous completion
 * assistant on the note control writes the chosen template's text into it. The button makes a
 * fresh note template, hands it to the dialog and prints what the dialog left in it.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposer;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposition;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.editor.TemplateTextDialog;
import ca.ralvivio.ofys.ui.controls.textAssistant.AssistText;
import ca.ralvivio.ofys.ui.controls.textAssistant.CompletionAssistant;
import ca.ralvivio.ofys.ui.controls.viewer.NumberVerifyListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The library's example: a window with a masked text, a number field, an assistant text whose
 * popup (Ctrl+Space) proposes the note templates, and a button that opens the template dialog.
 * Closing the window prints what the fields hold.
 */
public class ControlsExample
{
	/**
	 * Lists the note templates whose name holds the keyword; choosing one writes its text.
	 */
	static class TemplateProposer extends AssistantProposer<XTemplate>
	{
		@Override
		public List<AssistantProposition<XTemplate>> getProposal()
		{
			// With no keyword, null is passed on, and find decides what an absent keyword matches.
			return getProposalFrom( null );
		}

		@Override
		public List<AssistantProposition<XTemplate>> getProposalFrom( String keyword )
		{
			List<AssistantProposition<XTemplate>> found = new ArrayList<AssistantProposition<XTemplate>>();
			// Only NOTE templates are asked for, so letter templates never appear.
			for ( XTemplate template : TemplateAccessorClient.getInstance().find( XCompletionProposalType.NOTE, keyword ) )
			{
				// Each proposition takes the template name as its name and the full template text
				// as its description.
				found.add( new AssistantProposition<XTemplate>( template )
				{
					public String getName()
					{
						return getObject().getName();
					}

					public String getDescription()
					{
						return getObject().getText();
					}
				} );
			}
			return found;
		}
	}

	public static void main( String[] args )
	{
		TemplateAccessorClient accessor = TemplateAccessorClient.getInstance();
		// A null user id makes these templates global. They are saved before the window opens so
		// the proposer can find them.
		accessor.save( new XTemplate( XCompletionProposalType.NOTE, "Note de suivi", "Revu ce jour, \u00e9volution favorable.", null ) );
		accessor.save( new XTemplate( XCompletionProposalType.NOTE, "Note de consultation", "Consulte pour ", null ) );

		Display display = new Display();
		final Shell shell = new Shell( display );
		shell.setText( "005_controls" );
		shell.setLayout( new GridLayout( 2, false ) );

		new Label( shell, SWT.NONE ).setText( "T\u00e9l\u00e9phone" );
		final MaskedText phone = new MaskedText( shell, SWT.BORDER, "(000) 000-0000", MaskedText.VALID_WITH_COLOR, 0 );
		phone.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

		new Label( shell, SWT.NONE ).setText( "Nombre" );
		final Text number = new Text( shell, SWT.BORDER );
		// All number fields share the one listener that getInstance returns.
		number.addVerifyListener( NumberVerifyListener.getInstance() );
		number.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );

		new Label( shell, SWT.NONE ).setText( "Note (Ctrl+Espace)" );
		final AssistText note = new AssistText( shell, SWT.BORDER | SWT.MULTI | SWT.WRAP );
		note.getControl().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		// getTextValue gives the assistant the current note text. itemSelected replaces the whole
		// note with the template text rather than inserting at the caret.
		new CompletionAssistant<XTemplate>( new TemplateProposer() )
		{
			public String getTextValue()
			{
				return note.getText();
			}

			public void itemSelected( AssistantProposition<XTemplate> p )
			{
				note.setText( p.getObject().getText() );
			}
		}.install( note.getControl() );

		Button templateButton = new Button( shell, SWT.PUSH );
		templateButton.setText( "Nouveau gabarit..." );
		templateButton.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent e )
			{
				// The constructor sets no id, so the id printed after open shows whether the
				// dialog stored the template.
				XTemplate template = new XTemplate( XCompletionProposalType.NOTE, "Nouveau gabarit", "", null );
				int button = new TemplateTextDialog( shell, template, TemplateAccessorClient.getInstance() ).open();
				System.out.println( "template dialog: button " + button + ", template " + template.getId() + " \""
						+ template.getName() + "\": " + template.getText() );
			}
		} );

		shell.addListener( SWT.Close, new Listener()
		{
			public void handleEvent( Event e )
			{
				// The phone value is read from the control's myText field directly.
				System.out.println( "phone: " + phone.myText.getText() + ", number: " + number.getText() + ", note: "
						+ note.getText() );
			}
		} );
		shell.setSize( 520, 300 );
		shell.open();
		// readAndDispatch returns false when no event is pending, and sleep then waits for the
		// next one instead of spinning.
		while ( !shell.isDisposed() )
		{
			if ( !display.readAndDispatch() )
				display.sleep();
		}
		// The display is disposed only after the loop ends, once the shell is gone.
		display.dispose();
	}
}
