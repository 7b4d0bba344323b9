package ca.ralvivio.ofys.ui.library;

import java.io.File;

/**
 * The library's shared settings. Outside the workbench, only the folder of the user's files.
 */
public class LibPlugin {

	/**
	 * Folder of the user's settings files, ending with a separator: the system property
	 * "ofys.home" when set, else ".ofys" in the user's home.
	 */
	public static final String OFYS_HOME = System.getProperty("ofys.home",
			System.getProperty("user.home") + File.separator + ".ofys") + File.separator;
}
