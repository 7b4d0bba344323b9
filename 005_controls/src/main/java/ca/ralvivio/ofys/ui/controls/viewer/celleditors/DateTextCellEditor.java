/*
 * A ten-character date cell editor driven by one Listener for Verify, KeyDown and Traverse events.
 * Verify keeps typed input to digits, '-' and deletions. KeyDown parses the current text, applies
 * a letter shortcut to it and writes the result back. Traverse completes a short entry with the
 * current year and month. The last date a shortcut produced is kept in a static field shared by
 * every instance, so 'I' can repeat it in another cell.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.ui.controls.viewer.AutoTabNextModifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.SelectAllText;
import ca.ralvivio.ofys.ui.controls.viewer.TabNextAutoKeyListener;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class DateTextCellEditor extends MyTextCellEditor {

	/**
	 * Last date set through a shortcut key, reused by the 'I' key.
	 */
	static LocalDate dateIdem;
  protected class TextChangeListener implements Listener {
    /**
     * True while the editor writes its own text: on GTK the Verify event of that setText carries
     * the character of the key being handled, which the typed-character rule would refuse.
     */
    boolean settingText;

    void setText(Text text, String s) {
      settingText = true;
      text.setText(s);
      settingText = false;
    }

    public void handleEvent(Event event) {
      if (event.type == SWT.Verify) {
        char eventChar = String.valueOf(event.character).toUpperCase().charAt(0);
        // Letters are refused here even when KeyDown used them as shortcuts, so the shortcut
        // letter itself never lands in the text.
        if (! settingText && ! (( eventChar >= '0' && eventChar  <= '9') || eventChar == "-".toCharArray()[0] || eventChar  == SWT.BS || eventChar  == SWT.DEL || eventChar  == 0)) {
          event.doit = false;
        }
      } else if (event.type == SWT.KeyDown) {
        char eventChar = String.valueOf(event.character).charAt(0);
        String theText = ((Text)getControl()).getText();
        LocalDate date = LocalDate.fromCalendar(DateUtil.ctod(theText));
        boolean hasKey = true;
        // Letter shortcuts that move or set the date
        switch (eventChar) {
        case 'Z':
        case 'z':
          date = date.plusDay(-1);
          break;
        case 'Q':        
        case 'q':
          date = date.plusMonth(-1);
          break;
        case 'X':        
        case 'x':
          date = date.plusDay(1);
          break;
        case 'S':        
        case 's':
          date = date.plusDay(7);
          break;
        case 'D':        
        case 'd':
          // 'D' keeps the parsed date but still counts as a shortcut, so the text is rewritten in
          // formatted form and remembered for 'I'.
          break;
        case 'A':        
        case 'a':
          date = date.plusDay(-7);
          break;
        case 'W':        
        case 'w':
          date = date.plusMonth(1);
          break;
        case 'T':        
        case 't':
          date = LocalDate.today();
          break;
        case 'I':        
        case 'i':
          // Until some shortcut has run, dateIdem is null and 'I' rewrites the parsed date
          // unchanged.
          if (dateIdem != null) {
            date = dateIdem;
          }
          break;
        case 'H':        
        case 'h':
          date = date.withDay(date.getMonthEnd());
          break;
        case 'M':        
        case 'm':
          date = date.withDay(1);
          break;
        default:
          hasKey = false;
        }
        if (hasKey) {
          boolean isPeriodOk = true;
          
          if (isPeriodOk) {
            String ss = DateUtil.dtoc(date.toCalendar());
            setText((Text)event.widget, ss);
            dateIdem = date;
          }
        }
        
      } else if (event.type == SWT.FocusIn) {
        if (((Text)event.widget).getText().trim().length() == 0) {
        }
        
      } else if (event.type == SWT.Traverse) {
        // Completes a partial entry with the current year and month
        if (((Text)event.widget).getText().trim().length() > 0 && ((Text)event.widget).getText().trim().length() < 10) {
          Calendar dateToPut = Calendar.getInstance();
          String s = ((Text)event.widget).getText().trim();
          // Separators are stripped first, so "3-15" becomes "315" and is then handled as month
          // 03, day 15.
          s = s.replaceAll("[^0-9]", "");
          
          if (s.length() <= 2) {
            // Up to two digits are read as a day. With "7" the text becomes the current four-digit
            // year, the current month padded to two digits, and "07", joined by "-";
            // Calendar.MONTH counts from 0, hence the +1.
            s = StringUtils.leftPad(String.valueOf(dateToPut.get(Calendar.YEAR)),4,'0') + "-" + 
                StringUtils.leftPad(String.valueOf(dateToPut.get(Calendar.MONTH)+1),2,'0') + "-" + 
                StringUtils.leftPad(s,2,'0');
            setText((Text)event.widget, s);
          } 
          
          // After the day branch, s holds the full ten-character date, so this branch runs only
          // for three or four digits.
          if (s.length() <= 4) {
            if (s.length() == 3) {
              // Three digits are a one-digit month and a two-digit day: "315" becomes "0315", then
              // "03-15", then the current year followed by "-03-15".
              s = "0" + s;
            }
            s = s.substring(0,2) + "-" + s.substring(2,4);
            setText((Text)event.widget, StringUtils.leftPad(String.valueOf(dateToPut.get(Calendar.YEAR)),4,'0') + "-" + 
                StringUtils.leftPad(s,4,'0'));
          }
        }
        
      }
    }
  }

	public DateTextCellEditor(Composite parent) {
		super(parent);
    TextChangeListener listener = new TextChangeListener();
    this.getControl().addListener(SWT.Verify, listener);
    this.getControl().addListener(SWT.FocusIn, listener);
    this.getControl().addListener(SWT.FocusOut, listener);
    this.getControl().addListener(SWT.KeyDown, listener);
    this.getControl().addListener(SWT.Traverse, listener);

    ((Text)getControl()).setTextLimit(10);
		((Text)getControl()).addModifyListener(AutoTabNextModifyListener.getInstance());
		((Text)getControl()).addKeyListener(TabNextAutoKeyListener.getInstance());
		((Text)getControl()).addFocusListener(new SelectAllText());
	}
	
	/**
	 * Pads a one-character day to two, so "7" becomes "07"; longer strings are returned unchanged.
	 */
	protected String addZero(String jour) {
		if (jour.length() < 2) {
			jour = "0" + jour;				
		}
		return jour;
	}
}
