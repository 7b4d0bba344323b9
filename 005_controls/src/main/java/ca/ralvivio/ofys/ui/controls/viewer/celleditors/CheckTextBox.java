/*
 * A one-character check-box cell editor whose text is either "X" or " ". A mouse click or the
 * space key flips it, and every other key is cancelled. The single-parent constructor also limits
 * the field to one character and adds the shared auto-tab and '+'/'-' listeners. The other
 * constructors only set a text limit.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.viewer.AutoTabNextModifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.SelectAllText;
import ca.ralvivio.ofys.ui.controls.viewer.TabNextAutoKeyListener;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class CheckTextBox extends MyTextCellEditor {
  
  static String INFO_CHECK = Messages.getString("CheckTextBox.INFO_CHECK");

  public CheckTextBox() {
  }
  
  public CheckTextBox(Composite parent) {
    super(parent);
    ((Text)getControl()).setTextLimit(1);
    ((Text)getControl()).addModifyListener(AutoTabNextModifyListener.getInstance());
    ((Text)getControl()).addKeyListener(TabNextAutoKeyListener.getInstance());
    ((Text)getControl()).addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
      }
      
      public void focusLost(FocusEvent e) {
        
      }
    });
  }
  
  public CheckTextBox(Composite comp, int style, int textLimit) {
    super(comp);
    ((Text)getControl()).setTextLimit(textLimit);
  }
  
  public CheckTextBox(Composite parent, int style) {
    super(parent, style);
    ((Text)getControl()).setTextLimit(1);
  }
  
  @Override public LayoutData getLayoutData() {
    LayoutData layoutData = super.getLayoutData();
    // Raises the minimum layout width to 6 pixels on top of whatever the superclass returned.
    layoutData.minimumWidth = 6;
    
    return layoutData;
  }
  
  
  protected Control createControl(Composite parent) {
    Control c = super.createControl(parent);
    
    c.addMouseListener(new MouseAdapter() {
      public void mouseDown(MouseEvent e) {
        // Anything other than "X", including empty text, becomes "X", and "X" becomes " ".
        String val = "";
        if (((Text) e.getSource()).getText().equals("X")) {
          val = " ";
        } else {
          val = "X";
        }        
        doSetValue(val);
      }
    });
    c.addFocusListener(new SelectAllText());

    c.addKeyListener(new KeyAdapter() {
      @Override
	    public void keyPressed(KeyEvent e) {
        // Any character other than space makes indexOf return -1 and cancels the key. That
        // includes letters, backspace and keys that report character 0.
        String s = String.valueOf(e.character).toUpperCase();
        if (" ".indexOf(s) == -1) {
          e.doit =  false;
        } else {
          // Flips from the editor's current value rather than the text, so "X" gives " " and
          // anything else gives "X".
          doSetValue(getValue().equals("X") ? " " : "X");
        }
      }
    });   
    return c;
  }

  protected void doSetValue(String s) {
    super.doSetValue(s);
  }
}
