/*
 * Vetoes an insertion unless NumberUtils.isNumber accepts it, or it is a lone "." or "-", a delete
 * or backspace, or blank. Only the inserted piece is checked, never the text that would result.
 */
package ca.ralvivio.ofys.ui.controls.viewer;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public class NumberVerifyListener implements VerifyListener {
	private static final NumberVerifyListener instance = new NumberVerifyListener();

	@Override
	public void verifyText(VerifyEvent e) {


		if (!NumberUtils.isNumber(e.text) && !e.text.equals(".") && !e.text.equals("-")) {
			if (e.keyCode != SWT.DEL && e.keyCode != SWT.BS) {
				if (!e.text.trim().equals("")) {
					e.doit = false;
				}
			}
		}
	}

	public static VerifyListener getInstance() {
		return instance;
	}

	/**
	 * Returns the same shared instance as getInstance.
	 */
	public static VerifyListener getListener() {
		return instance;
	}
}
