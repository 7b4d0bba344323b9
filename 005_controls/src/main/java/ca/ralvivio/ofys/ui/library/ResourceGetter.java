package ca.ralvivio.ofys.ui.library;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Colours and fonts for the controls. Fonts are kept for the life of the display, one per size
 * and style.
 */
public class ResourceGetter {

	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	public static Color getColor(int red, int green, int blue) {
		return new Color(red, green, blue);
	}

	public static void dispose(Color color) {
		if (color != null)
			color.dispose();
	}

	/**
	 * The system font, sizeIncrement points larger, in the given SWT style.
	 */
	public static Font getFont(int sizeIncrement, int style) {
		String key = sizeIncrement + "/" + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			Display display = Display.getCurrent();
			FontData[] data = display.getSystemFont().getFontData();
			for (FontData d : data) {
				d.setHeight(d.getHeight() + sizeIncrement);
				d.setStyle(style);
			}
			font = new Font(display, data);
			fonts.put(key, font);
		}
		return font;
	}
}
