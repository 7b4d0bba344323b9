/*
 * Wraps the StyledText of a JFace SourceViewer as a single text field. It enforces the widget's
 * text limit by truncating after each modification, makes Tab and Shift+Tab move focus instead of
 * inserting tabs, and keeps the caret in range when the text is replaced. With a FormToolkit it
 * adopts the form border, and it swaps the background between the original color and the toolkit's
 * disabled color as the editable and enabled states change. The font size increment and style are
 * remembered so that refreshFont can reapply them.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AssistText implements IControl, IRefreshFont {

	private static final Logger logger = Logger.getLogger(AssistText.class.getName());

    private int fontSizeIncrement = 0;

    private int fontStyle = SWT.NORMAL;

    private Color color = ResourceGetter.getColor(128, 128, 128);

	protected SourceViewer viewer;

	private IDocument document;

	private StyledText control;

	private FormToolkit toolkit = null;

	private Color backgroundColor = null;

	protected boolean assistSessionStarted;

	/**
	 * Adds the toolkit's border style to the widget style, then records the background right after
	 * creation so setEditable and setEnabled can restore it. backgroundColor is set only here,
	 * which is also the only place toolkit is set.
	 */
	public AssistText(final Composite parent, int style, FormToolkit toolkit) {
		this(parent, style | (toolkit == null ? 0 : toolkit.getBorderStyle()));
		if (toolkit != null) {
			// A StyledText gets the flat border only with this flag; a native border needs none.
			if (toolkit.getBorderStyle() != SWT.BORDER)
				control.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
			toolkit.paintBordersFor(parent);
		}
		this.toolkit = toolkit;
		backgroundColor = getControl().getBackground();
	}

	/**
	 * Creates the viewer over an empty document with no vertical ruler. This constructor leaves
	 * toolkit null, so the state setters below change no colors.
	 */
	public AssistText(final Composite parent, int style) {
		document = new Document("");
		viewer = new SourceViewer(parent, null, style);
		viewer.setDocument(document);

		control = viewer.getTextWidget();
		control.setDoubleClickEnabled(true);

		setFont(fontSizeIncrement, fontStyle);

		control.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					// Collapses any selection to the caret before focus leaves; doit set to true
					// lets the traversal proceed.
					control.setSelection(control.getCaretOffset());
					e.doit = true;
				}
			}
		});

		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
			    ResourceGetter.dispose(color);
			}
		});

		control.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// A limit of -1 means no limit. With a limit of 5, "abcdefg" becomes "abcde"; that
				// setText raises another Modify event, which then passes the check.
				int textLimit = ((StyledText) e.widget).getTextLimit();
				if (textLimit != -1
						&& ((StyledText) e.widget).getText().length() > textLimit) {
					((StyledText) e.widget).setText(((StyledText) e.widget)
							.getText().substring(0, textLimit));
				}
			}
		});
	}

	public Control getControl() {
		return viewer.getTextWidget();
	}

	public StyledText getStyledText() {
		return viewer.getTextWidget();
	}

	public String getText() {
		return viewer.getTextWidget().getText();
	}

	public void setTextKeepSelection(String s) {
		setText(s);
	}
	
	/**
	 * Null is treated as empty text. The caret keeps its old offset unless the new text is
	 * shorter: a caret at 10 with new text "abc" lands at 3.
	 */
	public void setText(String s) {
	    if(s == null){
	        s = ""; 
	    }
	    
	    StyledText control = viewer.getTextWidget();
	    int oldCaretOffset = control.getCaretOffset();
	    int newCaretOffset = oldCaretOffset; 
	    String oldText = document.get();
	    try{
	        document.set(s);
	        // Runs the Modify listeners, including the truncation above, on the new content before
	        // the caret is placed.
	        this.control.notifyListeners(SWT.Modify, new Event());
    	    newCaretOffset = s.length() < oldCaretOffset ? s.length() : oldCaretOffset;
    		control.setCaretOffset(newCaretOffset);
	    }catch(IllegalArgumentException e){
	        // catch any error to know exactly what's is going on. 
	        try{
	            // StyledText rejects a caret offset inside a two-character line delimiter such as
	            // \r\n, so one step forward and then one step back are tried before the failure is
	            // logged.
	            control.setCaretOffset(newCaretOffset + 1);
	        }catch(Exception e1){
	            try{
	                control.setCaretOffset(newCaretOffset -1);
	            }catch(Exception e2){
                    logger.log(Level.WARNING, "Failed to seText on assistText."+
                            " oldText="+oldText+", oldTextLength="+(oldText == null ? 0 : oldText.length())+
                            ", newText="+s+", newTextLength="+s.length() +
                            ", oldCaretOffset="+oldCaretOffset+
                            " newCaretOffset="+newCaretOffset, e2);
	            }
	        }
	    }
	}

	public Object getData(String key) {
		return viewer.getControl().getData(key);
	}

	public void setData(String key, Object value) {
		viewer.getControl().setData(key, value);
	}

	/**
	 * With a toolkit, a read-only field gets the toolkit's DISABLED_BACKGROUND_COLOR and an
	 * editable one gets its original background.
	 */
	public void setEditable(boolean state) {
		if(toolkit!=null){
			if (state == true){
				getControl().setBackground(backgroundColor);
			}
			else {
				getControl().setBackground(toolkit.getColors().getColor(
								"DISABLED_BACKGROUND_COLOR"));
			}
		}
		getStyledText().setEditable(state);
	}

	public void setEnabled(boolean state) {
		if(toolkit!=null){
			// The original background returns only when the field is both enabled and editable.
			if (state == true && control.getEditable()==true)
				getControl().setBackground(backgroundColor);
			else
				getControl().setBackground(toolkit.getColors().getColor(
						"DISABLED_BACKGROUND_COLOR"));
		}
		getControl().setEnabled(state);
	}

    /**
     * Stores the values before applying them so that refreshFont can ask ResourceGetter for a font
     * with the same settings.
     */
    public void setFont(int sizeIncrement, int fontStyle){
        fontSizeIncrement = sizeIncrement; 
        this.fontStyle = fontStyle;
        control.setFont(ResourceGetter.getFont(sizeIncrement, fontStyle));
    }

    @Override
    public void refreshFont(){
       setFont(fontSizeIncrement, fontStyle); 
    }
}
