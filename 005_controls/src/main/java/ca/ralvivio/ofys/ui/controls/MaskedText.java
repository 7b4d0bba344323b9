package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text that takes only what its mask allows, and writes the mask's format characters itself.
 * Mask characters:
 * 
 * 9 - numeric, optional;
 * 0 - numeric, required;
 * A - Alpha mandatory;
 * a - alpha optional;
 * X - code (letter or digit), mandatory;
 * x - code, optional;
 * 
 * All other chars are used for format, like comma or dash: with mask "000-000", typing "1234"
 * gives "123-4".
 */
public class MaskedText extends Canvas
{
	/**
	 * validType: while a required position is still empty, the text shows a warning background.
	 */
	public static final int VALID_WITH_COLOR = 1;

	/**
	 * The text typed into; the composite only holds it.
	 */
	protected Text myText;

	private final String mask;

	private final int validType;

	private final int caseType;

	private final Color invalidColor = ResourceGetter.getColor(255, 210, 210);

	/**
	 * @param style style of the composite
	 * @param validType VALID_WITH_COLOR, or 0 to only refuse what does not fit
	 * @param caseType 0 keeps letters as typed, 1 makes them upper case, 2 lower case
	 */
	public MaskedText( Composite parent, int style, final String mask, int validType, int caseType )
	{
		super( parent, style );
		this.mask = mask;
		this.validType = validType;
		this.caseType = caseType;
		setLayout( new FillLayout() );
		myText = new Text( this, SWT.SINGLE );
		myText.setTextLimit( mask.length() );
		myText.addVerifyListener( new VerifyListener()
		{
			public void verifyText( VerifyEvent e )
			{
				verify( e );
			}
		} );
		myText.addModifyListener( new ModifyListener()
		{
			public void modifyText( ModifyEvent e )
			{
				showValidity();
			}
		} );
	}

	/**
	 * Writes the format characters due before each typed one, and refuses the whole change when a
	 * character does not fit its position or the result would not fit the mask.
	 */
	private void verify( VerifyEvent e )
	{
		String old = myText.getText();
		StringBuilder typed = new StringBuilder();
		int pos = e.start;
		for ( char c : e.text.toCharArray() )
		{
			while ( pos < mask.length() && isFormat( mask.charAt( pos ) ) && mask.charAt( pos ) != c )
			{
				typed.append( mask.charAt( pos++ ) );
			}
			if ( pos >= mask.length() || !fits( mask.charAt( pos ), c ) )
			{
				e.doit = false;
				return;
			}
			typed.append( toCase( c ) );
			pos++;
		}
		String result = old.substring( 0, e.start ) + typed + old.substring( e.end );
		if ( !matches( result ) )
		{
			e.doit = false;
			return;
		}
		e.text = typed.toString();
	}

	private boolean matches( String text )
	{
		if ( text.length() > mask.length() )
			return false;
		for ( int i = 0; i < text.length(); i++ )
		{
			if ( !fits( mask.charAt( i ), text.charAt( i ) ) )
				return false;
		}
		return true;
	}

	private static boolean isFormat( char m )
	{
		return "90AaXx".indexOf( m ) < 0;
	}

	private static boolean fits( char m, char c )
	{
		switch ( m )
		{
		case '9':
		case '0':
			return Character.isDigit( c );
		case 'A':
		case 'a':
			return Character.isLetter( c );
		case 'X':
		case 'x':
			return Character.isLetterOrDigit( c );
		default:
			return m == c;
		}
	}

	private char toCase( char c )
	{
		if ( caseType == 1 )
			return Character.toUpperCase( c );
		if ( caseType == 2 )
			return Character.toLowerCase( c );
		return c;
	}

	/**
	 * An empty text counts as no entry, not as an invalid one.
	 */
	private void showValidity()
	{
		if ( validType != VALID_WITH_COLOR )
			return;
		String text = myText.getText();
		boolean valid = true;
		for ( int i = text.length(); i < mask.length() && !text.isEmpty(); i++ )
		{
			if ( "0AX".indexOf( mask.charAt( i ) ) >= 0 )
				valid = false;
		}
		myText.setBackground( valid ? null : invalidColor );
	}
}
