/*
 * Saves templates whose name and text are the same, marks one as used through the accessor and
 * reads the proposals a NOTE provider gives. The type filter, the last-word filter, the order by
 * use and the fixed entries from setFixed are checked in one test. remove deletes the saved
 * templates afterwards.
 */
package ca.ralvivio.ofys.ui.controls.template.proposal;

import static org.junit.Assert.assertEquals;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.junit.After;
import org.junit.Test;

public class TemplateContentProposalProviderTest {

	private final TemplateAccessorClient accessor = TemplateAccessorClient.getInstance();

	private final List<XTemplate> saved = new ArrayList<XTemplate>();

	@After
	public void remove() {
		for (XTemplate template : saved)
			accessor.delete(template.getId());
	}

	@Test
	public void theLastWordFiltersAndTheMostUsedComeFirst() {
		save(XCompletionProposalType.NOTE, "Note de suivi");
		XTemplate consultation = save(XCompletionProposalType.NOTE, "Consultation de suivi");
		save(XCompletionProposalType.LETTER, "Lettre de suivi");
		save(XCompletionProposalType.NOTE, "Note de consultation");
		accessor.use(consultation.getId());

		TemplateContentProposalProvider provider = new TemplateContentProposalProvider(accessor, XCompletionProposalType.NOTE);
		// The LETTER template is left out by its type, and Note de consultation because it lacks
		// suivi, the last word. Consultation de suivi, used once, comes before Note de suivi.
		assertEquals(Arrays.asList("Consultation de suivi", "Note de suivi"), labels(provider.getProposals("revu, note de suivi", 0)));

		XTemplate fixed = new XTemplate(XCompletionProposalType.NOTE, "Toujours", "", null);
		provider.setFixed(Arrays.asList(fixed));
		// A blank entry lists every NOTE template, with the fixed one first and the used one next.
		assertEquals(Arrays.asList("Toujours", "Consultation de suivi", "Note de suivi", "Note de consultation"),
				labels(provider.getProposals(" ", 0)));
		// Index 1 holds Consultation de suivi only if the fixed Toujours stays at index 0, though
		// its name lacks suivi. The content is the template's text, which here equals its name.
		assertEquals("Consultation de suivi", provider.getProposals("suivi", 0)[1].getContent());
	}

	private XTemplate save(XCompletionProposalType type, String name) {
		XTemplate template = new XTemplate(type, name, name, null);
		accessor.save(template);
		saved.add(template);
		return template;
	}

	private static List<String> labels(IContentProposal[] proposals) {
		List<String> labels = new ArrayList<String>();
		for (IContentProposal proposal : proposals)
			labels.add(proposal.getLabel());
		return labels;
	}
}
