/*
 * Drives PreferencesSettings through one listener and the file FILE, under sessions set on
 * Application. The first test covers change events, a refusal raised through the MultiStatus in
 * validChange, saving and reading back, and a second user who sees none of the first user's values
 * in the same file. The second test covers defaults put by setDefaultValues. signOut clears the
 * session and deletes the file after each test.
 */
package ca.ralvivio.ofys.ui.controls.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.status.MultiStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class PreferencesSettingsTest {

	private static final String FILE = "preferences-test.xml";

	@After
	public void signOut() {
		Application.get().getGlobalInstances().setSession(null);
		MyDialogSettings.tryDeleteSettingFile(FILE);
	}

	@Test
	public void eachUserKeepsPreferencesThatListenersMayRefuseAndTheFileKeeps() {
		signIn("bob");
		MyDialogSettings.tryDeleteSettingFile(FILE);
		PreferencesSettings preferences = new PreferencesSettings(FILE, "preferences");
		final List<String> changes = new ArrayList<String>();
		preferences.addListener(new IPreferenceListener() {
			public void changed(String key, String oldValue, String newValue) {
				changes.add(key + ":" + oldValue + ">" + newValue);
			}

			public void validChange(String key, String oldValue, String newValue, MultiStatus status) {
				if (newValue.startsWith("-"))
					status.add("negative width");
			}
		});

		preferences.put("width", "10");
		// Putting the same value again gives no second change event.
		preferences.put("width", "10");
		try {
			// validChange adds a status, so put throws with the status text as its message, and
			// changed is not called.
			preferences.put("width", "-1");
			fail();
		} catch (RuntimeException e) {
			assertEquals("negative width", e.getMessage());
		}
		preferences.putIntArray("columns", new int[] { 3, 1 });
		preferences.save();
		// One recorded change: the repeated put, the refused put and the array put add none.
		assertEquals(Arrays.asList("width:null>10"), changes);

		// A new instance reading the same file after save sees both values, with the array in its
		// order.
		PreferencesSettings read = new PreferencesSettings(FILE, "preferences");
		assertEquals(10, read.getInt("width"));
		assertArrayEquals(new int[] { 3, 1 }, read.getIntArray("columns"));

		signIn("ann");
		PreferencesSettings other = new PreferencesSettings(FILE, "preferences");
		// Another user reading the same file finds no width, and getIntSafe falls back to the
		// given 7.
		assertNull(other.get("width"));
		assertFalse(other.hasKey("width"));
		assertEquals(7, other.getIntSafe("width", 7));
	}

	@Test
	public void defaultsPutByASubclassAreStoredOnCreation() {
		// The file is deleted first, so the value read can only come from setDefaultValues.
		MyDialogSettings.tryDeleteSettingFile(FILE);
		PreferencesSettings preferences = new PreferencesSettings(FILE, "preferences") {
			@Override
			public void setDefaultValues() {
				put("width", "10");
			}
		};
		// The default can be read right after the constructor, so setDefaultValues runs during
		// construction.
		assertEquals(10, preferences.getInt("width"));
	}

	private static void signIn(String name) {
		Application.get().getGlobalInstances().setSession(new XSession(new XUser(1, name), new XClient("AB")));
	}
}
