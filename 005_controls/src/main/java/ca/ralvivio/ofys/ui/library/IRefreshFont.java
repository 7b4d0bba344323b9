package ca.ralvivio.ofys.ui.library;

/**
 * A control that sets its font again, for instance after the user changed the font size.
 */
public interface IRefreshFont {

	void refreshFont();
}
