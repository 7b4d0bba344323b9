/*
 * A cell editor for hour amounts in quarter steps up to 8, typed as at most four characters such
 * as "7.50". The verify listener checks each typed character against the caret position. The up
 * and down arrows step the value by 0.25, and arrow traversal is cancelled so those keys stay in
 * the field.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.viewer.AutoTabNextModifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.SelectAllText;
import ca.ralvivio.ofys.ui.controls.viewer.TabNextAutoKeyListener;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class HeureTextCellEditor extends MyTextCellEditor {
  
  static String INFO_HRE = Messages.getString("HeureTextCellEditor.INFO_HRE");

  /**
   * True while verifyCode writes the text itself, so that setText does not verify again.
   */
  boolean settingText;

  /**
   * Create a new text cell editor for hours in quarter steps from 0 to 8.
   * 
   * @param parent The parent of this component
   */
  public HeureTextCellEditor(Composite parent) {
    super(parent);
    ((Text)getControl()).addVerifyListener(new VerifyListener() {
      @Override
      public void verifyText(VerifyEvent e) {
        if (!settingText) {
          e.doit = verifyCode((Text)getControl(), e.character);
        }
      }
    });

    ((Text)getControl()).addTraverseListener(new TraverseListener() {
      @Override
      public void keyTraversed(TraverseEvent e) {
        // Cancels arrow traversal, leaving the up and down keys to the key listener that steps the
        // value.
        if(e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
          e.doit = false;
        }
      }
    });

    ((Text)getControl()).addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.ARROW_UP) {
          up();
        } else if (e.keyCode == SWT.ARROW_DOWN) {
          down();
        }
      }
    });

    ((Text)getControl()).setTextLimit(4);
    ((Text)getControl()).addModifyListener(AutoTabNextModifyListener.getInstance());
    ((Text)getControl()).addKeyListener(TabNextAutoKeyListener.getInstance());
    ((Text)getControl()).addFocusListener(new SelectAllText());
    ((Text)getControl()).addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        
      }

      public void focusLost(FocusEvent e) {
        
      }      
    });
  }
  
  /**
   * Input is checked by caret position. Position 0 takes 0-8. At position 1, a digit is written
   * after an appended "." and the caret moves to 3, while "." is taken as typed. Position 2 takes
   * 0, 2 or 5, and position 3 takes 0 or 5.
   */
  boolean verifyCode(Text code, char newChar) {
    boolean doit = false;
    
    if (newChar == 0 || newChar == SWT.BS || newChar == SWT.DEL) {
      doit = true;
    } else {
      if (code.getText().length() <= 4) {
        // A fully selected four-character entry with the caret at its end is cleared first. The
        // caret goes back to 0, so the typed character starts a new value.
        if (code.getSelectionText().length() == 4 && code.getCaretPosition() == 4) {
          setText(code, "");
        }
        if ("012345678".indexOf(newChar) > -1 && code.getCaretPosition() == 0) {
          doit = true;
        } else if ("025".indexOf(newChar) > -1 && code.getCaretPosition() == 1) {
          // Written here with the digit: GTK would insert the typed digit before the '.'.
          setText(code, code.getText()+"."+newChar);
          // Moves the caret past the new digit. With "7" typed, "5" gives "7.5" with the caret at
          // 3, and doit stays false so the typed "5" is not inserted a second time.
          code.setSelection(3);
        } else if (".".indexOf(newChar) > -1 && code.getCaretPosition() == 1) {
          // Typing "." itself leaves the caret at 2, ready for the next digit.
          doit = true;
        } else if ("025".indexOf(newChar) > -1 && code.getCaretPosition() == 2) {
          doit = true;
        } else if ("05".indexOf(newChar) > -1 && code.getCaretPosition() == 3) {
          doit = true;
        }
      } else { 
        if (code.getSelection().x != code.getSelection().y) {
          doit = true;
        }
      }
    }
    
    return doit;
  }

  void setText(Text code, String s) {
    settingText = true;
    code.setText(s);
    settingText = false;
  }

  void up() {
    double value = 0.0;
    if (NumberUtils.isNumber(((Text)getControl()).getText())) {
      value = Double.parseDouble(((Text)getControl()).getText());
    }
    value = value + 0.25;
    // Steps stop at 8: 7.75 gives 8.0, which is written, while 8.0 would give 8.25 and the text is
    // left as it was.
    if (value < 8.01) {
      ((Text)getControl()).setText(decFormat(value, 1, 2));
    }    
  }
  
  void down() {
    // Non-numeric or empty text starts at 8.25, so the first down step writes 8.0; up from such
    // text starts at 0 and writes 0.25.
    double value = 8.25;
    if (NumberUtils.isNumber(((Text)getControl()).getText())) {
      value = Double.parseDouble(((Text)getControl()).getText());
    }
    value = value - 0.25;
    // The -0.01 bound lets 0.0 through, so 0.25 steps down to 0 and 0 stays at 0.
    if (value > -0.01) {
      ((Text)getControl()).setText(decFormat(value, 1, 2));
    }    
  }

}
