/*
 * Installs a CompletionAssistant on an AssistText, with a proposer over three fixed words, and
 * drives it with keys. ctrl+space opens a popup shell holding a keyword Text and a Table of
 * proposals. The helpers find these by the shape of the child shells, not by name. Typing in the
 * keyword Text filters again, Return with a match hands it to itemSelected, and Escape closes the
 * popup.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ca.ralvivio.ofys.ui.controls.Keyboard;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposer;
import ca.ralvivio.ofys.ui.controls.assistant.AssistantProposition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

public class CompletionAssistantTest {

	private static final List<String> WORDS = Arrays.asList("Note de suivi", "Note de consultation", "Lettre");

	/**
	 * Proposes the words holding the keyword; with no keyword, none.
	 */
	static class WordProposer extends AssistantProposer<String> {

		@Override
		public List<AssistantProposition<String>> getProposal() {
			// With no keyword nothing is proposed, and the second test shows that the popup then
			// lists a single message row.
			return new ArrayList<AssistantProposition<String>>();
		}

		@Override
		public List<AssistantProposition<String>> getProposalFrom(String keyword) {
			List<AssistantProposition<String>> found = new ArrayList<AssistantProposition<String>>();
			for (String word : WORDS) {
				// String.contains is case-sensitive, so the keyword note would match none of the
				// words.
				if (word.contains(keyword)) {
					found.add(new AssistantProposition<String>(word) {
						public String getName() {
							return getObject();
						}

						public String getDescription() {
							return "« " + getObject() + " »";
						}
					});
				}
			}
			return found;
		}
	}

	private final Shell shell = Keyboard.shell();

	@After
	public void close() {
		shell.dispose();
	}

	@Test
	public void ctrlSpaceProposesWhatHoldsTheKeywordAndEnterChooses() {
		final AssistText text = new AssistText(shell, SWT.BORDER);
		new CompletionAssistant<String>(new WordProposer()) {
			public String getTextValue() {
				return text.getText();
			}

			public void itemSelected(AssistantProposition<String> p) {
				text.setText(p.getObject());
			}
		}.install(text.getControl());
		Keyboard.open(shell);

		Keyboard.type(text.getControl(), "Note");
		Keyboard.key("ctrl+space");
		// The popup's keyword starts as Note, taken from getTextValue, and opening the popup
		// leaves the text unchanged.
		assertEquals(Arrays.asList("Note de suivi", "Note de consultation"), listed());
		assertEquals("Note", text.getText());

		// Typed into the popup's keyword field, which then reads Note de c and leaves one match.
		Keyboard.type(keyword(), " de c");
		assertEquals(Arrays.asList("Note de consultation"), listed());

		Keyboard.type(keyword(), "zz");
		// With no match, the table holds one message row and the description popup quotes the full
		// keyword.
		assertEquals(Arrays.asList("Aucun assistant filtrè disponible."), listed());
		assertEquals("Aucun gabarit de votre recherche contient 'Note de czz'.", described());
		// nothing to choose: Enter leaves the popup open
		Keyboard.key("Return");
		assertEquals("Note", text.getText());

		Keyboard.type(keyword(), "");
		// Two BackSpaces take the keyword from Note de czz back to Note de c, so Return has a
		// match to choose and the popup closes.
		Keyboard.key("BackSpace", "BackSpace");
		Keyboard.key("Return");
		assertEquals("Note de consultation", text.getText());
		assertNull(popupTable());
	}

	@Test
	public void aBlankKeywordAsksForOne() {
		final AssistText text = new AssistText(shell, SWT.BORDER);
		new CompletionAssistant<String>(new WordProposer()) {
			public String getTextValue() {
				// A null text value gives a blank keyword, which the popup answers with a row
				// asking for one.
				return null;
			}

			public void itemSelected(AssistantProposition<String> p) {
			}
		}.install(text.getControl());
		Keyboard.open(shell);
		Keyboard.type(text.getControl(), "");
		Keyboard.key("ctrl+space");
		assertEquals(Arrays.asList("Aucun assistant disponible."), listed());
		assertEquals("", text.getText());
		Keyboard.type(keyword(), "");
		Keyboard.key("Escape");
		assertNull(popupTable());
	}

	private Table popupTable() {
		for (Shell popup : shell.getShells()) {
			// The popup shell is recognised by its two children: the keyword Text, then the Table.
			if (!popup.isDisposed() && popup.getChildren().length == 2 && popup.getChildren()[1] instanceof Table)
				return (Table) popup.getChildren()[1];
		}
		return null;
	}

	private org.eclipse.swt.widgets.Text keyword() {
		return (org.eclipse.swt.widgets.Text) popupTable().getParent().getChildren()[0];
	}

	private List<String> listed() {
		List<String> names = new ArrayList<String>();
		for (TableItem item : popupTable().getItems())
			names.add(item.getText());
		return names;
	}

	private String described() {
		for (Shell popup : shell.getShells()) {
			// The description popup is the visible shell whose only child is a Text.
			if (popup.getVisible() && popup.getChildren()[0] instanceof org.eclipse.swt.widgets.Text
					&& popup.getChildren().length == 1)
				return ((org.eclipse.swt.widgets.Text) popup.getChildren()[0]).getText();
		}
		return null;
	}
}
