package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.MaskedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Use MaskedText instead!!!
 * 
 * @deprecated
 *
 */
@Deprecated
public class FormMaskedText extends MaskedText
{

	/**
	 * Always refers to this control; set once in the constructor.
	 */
	protected Canvas canvas;
	
	/**
	 * Construct a masked text with various standard control.
	 * Possibles masks are:
	 *  
	 * 9 - numeric, optional;
	 * 0 - numeric, required;
	 * A - Alpha mandatory;
	 * a - alpha optional;
	 * X - code, mandatory;
	 * x - code, optional;
	 * 
	 * All other chars are used for format, like comma or 
	 * dash.  
	 * 
	 * @param parent parent composite
	 * @param mask mask.
	 */
	public FormMaskedText( Composite parent, FormToolkit toolkit, final String mask )
	{
		this( parent, toolkit, mask, VALID_WITH_COLOR, 0 , 0);
	}

	/**
	 * Construct a masked text with various standard control.
	 * Possibles mask are:
	 *  
	 * 9 - numeric, optional;
	 * 0 - numeric, required;
	 * A - Alpha mandatory;
	 * a - alpha optional;
	 * X - code, mandatory;
	 * x - code, optional;
	 * 
	 * All other chars are used for format, like comma or 
	 * dash.  
	 * 
	 * @param parent parent composite
	 * @param style style
	 * @param mask mask.
	 */
	public FormMaskedText( Composite parent, FormToolkit toolkit, final String mask, int style )
	{
		this( parent, toolkit,  mask, VALID_WITH_COLOR, 0 , style);
	}

	/**
	 * Construct a masked text with various standard control.
	 * Possibles mask are:
	 *  
	 * 9 - numeric, optional;
	 * 0 - numeric, required;
	 * A - Alpha mandatory;
	 * a - alpha optional;
	 * X - code, mandatory;
	 * x - code, optional;
	 * 
	 * All other chars are used for format, like comma or 
	 * dash.  
	 * 
	 * @param parent parent composite
	 * @param mask mask.
	 * @param validType sets what happen at invalid input
	 * @param caseType sets if characters are to be case sensitives
	 */
	public FormMaskedText( Composite parent, FormToolkit toolkit, final String mask, int validType, int caseType )
	{
		this(parent, toolkit, mask, validType, caseType, 0);
	}

	/**
	 * Construct a masked text with various standard control.
	 * Possibles mask are:
	 *  
	 * 9 - numeric, optional;
	 * 0 - numeric, required;
	 * A - Alpha mandatory;
	 * a - alpha optional;
	 * X - code, mandatory;
	 * x - code, optional;
	 * 
	 * All other chars are used for format, like comma or 
	 * dash.  
	 * 
	 * @param parent parent composite
	 * @param style style
	 * @param mask mask.
	 * @param validType sets what happen at invalid input
	 * @param caseType sets if characters are to be case sensitives
	 */
	public FormMaskedText( Composite parent, FormToolkit toolkit, final String mask, int validType, int caseType, int style )
	{
		// SWT.BORDER is always added, so callers cannot turn the border off.
		super( parent, style|SWT.BORDER, mask, validType, caseType );
		// Gives the composite the toolkit's form colours so it matches the other form controls.
		toolkit.adapt(this);
		canvas = this;
		// The listener sits on the inner text field, where key events actually arrive.
		myText.addTraverseListener(new TraverseListener()  
        { 
          public void keyTraversed(TraverseEvent e) 
          { 
    		// Forces Tab to move focus to the next control instead of being kept by the text
    		// field. Other traversals keep their default outcome.
    		if (e.detail == SWT.TRAVERSE_TAB_NEXT ) 
    		 e.doit = true; 
          } 
        }); 		
	}

	/**
	 * Listeners go on the inner text, so events report the text field as their widget, not this
	 * composite.
	 */
	public void addFocusListener(FocusListener fl)
	{
		myText.addFocusListener(fl);
	}
	
	public void addKeyListener(KeyListener kl)
	{
		myText.addKeyListener(kl);
	}

	public void addModifyListener(ModifyListener ml)
	{
		myText.addModifyListener(ml);
	}
	
	public void addVerifyListener(VerifyListener ml)
	{
		myText.addVerifyListener(ml);
	}
	
	public int getCaretPosition()
	{
		return myText.getCaretPosition();
	}

	/**
	 * Data lives on the inner text. Code reading data from the composite's own widget storage will
	 * not see it.
	 */
	public Object getData()
	{
		return myText.getData();
	}

	public Object getData(String key)
	{
		return myText.getData(key);
	}

	public Point getSelection()
	{
		return myText.getSelection();
	}
	
	/**
	 * Reports the inner text's visibility, which setVisible keeps in step with the composite.
	 */
	public boolean getVisible()
	{
		return myText.getVisible();
	}

	/**
	 * Only listeners registered on the inner text receive the event. That includes those added
	 * through the methods above.
	 */
	public void notifyListeners(int eventType, Event event)
	{
		myText.notifyListeners(eventType, event);
	}

	public void setData(Object obj)
	{
		myText.setData(obj);
	}

	public void setData(String key, Object obj)
	{
		myText.setData(key, obj);
	}

	public void setEchoChar(char c)
	{
		myText.setEchoChar(c);
	}

	/**
	 * Only the inner text changes. Unlike setEnabled and setVisible, the composite itself is left
	 * as it is.
	 */
	public void setEditable(boolean editable)
	{
		myText.setEditable(editable);
	}

	/**
	 * Both the composite and the text are updated, so neither stays enabled while the other is
	 * disabled.
	 */
	public void setEnabled(boolean value)
	{
		super.setEnabled(value);
		myText.setEnabled(value);
	}

	public boolean setFocus()
	{
		return myText.setFocus();
	}

	public void setSelection(int start, int end)
	{
		myText.setSelection(start, end);
	}

	public void setTextLimit(int limit)
	{
		myText.setTextLimit(limit);
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		myText.setVisible(visible);
	}



	
}
