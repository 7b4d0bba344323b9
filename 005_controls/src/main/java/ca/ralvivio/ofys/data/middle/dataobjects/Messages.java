package ca.ralvivio.ofys.data.middle.dataobjects;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts shown to the user, read from messages.properties beside this class.
 */
public class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle("ca.ralvivio.ofys.data.middle.dataobjects.messages");

	/**
	 * A missing key gives the key between '!' marks, so it shows on screen instead of failing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
