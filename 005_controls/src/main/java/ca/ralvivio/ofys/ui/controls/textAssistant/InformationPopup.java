/*
 * Builds a bordered child shell holding one text widget, placed just right of a companion shell
 * and sized to match it. The shell is packed and left hidden at creation. setText either fills the
 * text and shows the shell, or hides it. Disposing this shell closes the companion if it is still
 * open.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InformationPopup {

	private Shell shell;
	private Shell parent;
	private Shell brotherPopup;
	private Text label;

	public InformationPopup(Shell parent, Shell brotherPopup, int width) {
		this.parent = parent;
		this.brotherPopup = brotherPopup;
		createControl(width);
	}

	private void createControl(int width) {
		shell = new Shell(parent, SWT.BORDER);
		label = new Text(shell, 8389384);

		Color yellowColor = ResourceGetter.getColor(255, 255, 225);
		Color mediumGreyColor = ResourceGetter.getColor(112, 112, 99);

		// The grey shell background shows through the 1-pixel layout margins set below, framing
		// the pale text area with a thin outline.
		shell.setBackground(mediumGreyColor);
		label.setBackground(yellowColor);

		brotherPopup.getSize();

		FormLayout layout = new FormLayout();
		layout.marginBottom = 1;
		layout.marginTop = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.spacing = 1;

		shell.setLayout(layout);
		FormData data = new FormData();
		// Attachments at 0 and 100 pin the text to all four shell edges, so it follows whenever
		// show resizes the shell.
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		// Subtracts the two 1-pixel side margins, so width 300 gives text 298 wide before show
		// resizes the shell.
		data.width = width - 2;

		label.setLayoutData(data);

		// The popup stays invisible until setText receives text that StringUtils.isBlank rejects.
		hide();

		shell.pack();

		// When shell is disposed, also close the brother popup if not already disposed
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (brotherPopup != null && !brotherPopup.isDisposed())
					brotherPopup.close();
			}
		});
	}

	private void hide() {
		if (shell != null && !shell.isDisposed()) {
			shell.setVisible(false);
		}
	}

	private void show() {
		if (shell != null && !shell.isDisposed()) {
			shell.setVisible(true);
			Rectangle broBounds = brotherPopup.getBounds();

			System.out.println("WIDTH OF BRO :" + broBounds.width);
			// The constructor width is overridden here: a companion at x=100, width 200 puts the
			// popup at x=300, with the same y, width and height.
			shell.setBounds(broBounds.x + broBounds.width, broBounds.y, broBounds.width, broBounds.height);
		}
	}

	public void setText(String text) {
		if (StringUtils.isBlank(text)) {
			// Blank input only hides the shell and leaves the previous text in the widget.
			hide();
		} else {
			label.setText(text);
			show();
		}
	}

	public Shell getPopup() {
		return shell;
	}

	public boolean isDisposed() {
		// A popup whose shell was never created counts as disposed.
		if (shell == null || shell.isDisposed())
			return true;
		else
			return false;
	}
}
