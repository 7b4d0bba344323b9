package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The text cell editor the library's cell editors build on.
 */
public class MyTextCellEditor extends TextCellEditor {

	public MyTextCellEditor() {
	}

	public MyTextCellEditor(Composite parent) {
		super(parent);
	}

	public MyTextCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * The value with at least minimumIntegerDigits before a '.' and exactly fractionDigits after
	 * it, whatever the locale: decFormat(7.5, 1, 2) gives "7.50".
	 */
	protected String decFormat(double value, int minimumIntegerDigits, int fractionDigits) {
		DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
		format.setMinimumIntegerDigits(minimumIntegerDigits);
		format.setMinimumFractionDigits(fractionDigits);
		format.setMaximumFractionDigits(fractionDigits);
		return format.format(value);
	}
}
