/*
 * Checks how XTemplateContainer loads the LETTER templates for the signed-in session. Each wrapper
 * carries a level, and the list is sorted by name. store saves four templates before each test:
 * two with no user, one for user 8 and one for user 7. remove deletes them and clears the session.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XTemplateContainerTest {

	private final TemplateAccessorClient accessor = TemplateAccessorClient.getInstance();

	private final List<XTemplate> saved = new ArrayList<XTemplate>();

	@Before
	public void store() {
		save("Zeta", null);
		save("\u00c9cole", null);
		save("Beta", 8);
		save("Alpha", 7);
	}

	@After
	public void remove() {
		for (XTemplate template : saved)
			accessor.delete(template.getId());
		// Clearing the session keeps a signed-in user from carrying over into the next test.
		Application.get().getGlobalInstances().setSession(null);
	}

	@Test
	public void loadMarksGlobalClientAndOwnTemplatesSortedByName() throws Exception {
		signIn();
		XTemplateContainer container = new XTemplateContainer(XCompletionProposalType.LETTER);
		container.load();
		// Signed in as user 7, the template of user 7 is MINE, the one of user 8 is CLIENT, and
		// those with no user are GLOBAL. École sits between Beta and Zeta, so the sort ignores the
		// accent; by plain character code, É would come after Z.
		assertEquals(Arrays.asList("Alpha MINE", "Beta CLIENT", "\u00c9cole GLOBAL", "Zeta GLOBAL"), listed(container));
		// A container that has just been loaded is expected not to be dirty.
		assertFalse(container.isDirty());
	}

	@Test
	public void withTheRightToSeeAllEveryTemplateIsGlobal() throws Exception {
		signIn(XRight.SEE_ALL_TEMPLATE);
		XTemplateContainer container = new XTemplateContainer(XCompletionProposalType.LETTER);
		container.load();
		// With this right, the same four templates all get the GLOBAL level, the user's own
		// included.
		assertEquals(Arrays.asList("Alpha GLOBAL", "Beta GLOBAL", "\u00c9cole GLOBAL", "Zeta GLOBAL"), listed(container));
	}

	private void save(String name, Integer userId) {
		XTemplate template = new XTemplate(XCompletionProposalType.LETTER, name, name, userId);
		accessor.save(template);
		saved.add(template);
	}

	private static void signIn(XRight... rights) {
		// The user id 7 matches the one given to Alpha in store.
		Application.get().getGlobalInstances().setSession(new XSession(new XUser(7, "bob"), new XClient("AB"), rights));
	}

	private static List<String> listed(XTemplateContainer container) {
		List<String> listed = new ArrayList<String>();
		for (XTemplateWrapper wrapper : container.getList())
			listed.add(wrapper.getName() + " " + wrapper.getLevel());
		return listed;
	}
}
