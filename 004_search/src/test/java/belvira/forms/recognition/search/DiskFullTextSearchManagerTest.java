/*
 * Tests the disk-backed search manager against a fresh index in a temporary folder, seeded before
 * each test with four pages. Items double as queries: "*" in a name acts as a wildcard, page 0 or
 * -1 matches any page, and null content sets no text condition. Results are compared as sorted
 * repository/form/page keys, so hit order does not matter.
 */
package belvira.forms.recognition.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import belvira.ArgumentNullException;
import belvira.InvalidOperationException;
import belvira.forms.recognition.FullTextSearchItem;

public class DiskFullTextSearchManagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DiskFullTextSearchManager manager;

	private static FullTextSearchItem item(String repository, String form, int page, String content)
	{
		FullTextSearchItem item = new FullTextSearchItem();
		item.setRepositoryName(repository);
		item.setFormName(form);
		item.setPageNumber(page);
		item.setContent(content);
		return item;
	}

	private static List<String> keys(List<FullTextSearchItem> items)
	{
		List<String> keys = new ArrayList<String>();
		for (FullTextSearchItem item : items)
			keys.add(item.getRepositoryName() + "/" + item.getFormName() + "/" + item.getPageNumber());
		// Natural ordering makes the comparison ignore the search ranking.
		keys.sort(null);
		return keys;
	}

	@Before
	public void setUp() throws Exception
	{
		manager = new DiskFullTextSearchManager();
		// The index directory must be set before any other call; an unset one gives
		// InvalidOperationException, as missingIndexDirectoryIsRejected shows.
		manager.setIndexDirectory(new File(folder.getRoot(), "index").getPath());
		manager.upsert(Arrays.asList(
				item("tax", "w2", 1, "employee wages and salary"),
				item("tax", "w2", 2, "employer address"),
				item("tax", "1040", 1, "wages salary tips total income"),
				item("bank", "loan", 1, "salary of the applicant")));
	}

	@Test
	public void searchFindsContentAndUpsertReplaces()
	{
		// "salary" appears on three pages; tax/w2/2 holds only "employer address".
		assertEquals(Arrays.asList("bank/loan/1", "tax/1040/1", "tax/w2/1"),
				keys(manager.search(item("*", "*", 0, "salary"))));

		manager.upsert(item("tax", "w2", 1, "replaced text"));
		// Upserting the same key replaces the page rather than adding a second one, so its old
		// salary text no longer matches.
		assertEquals(Arrays.asList("bank/loan/1", "tax/1040/1"), keys(manager.search(item("*", "*", 0, "salary"))));
	}

	@Test
	public void searchAppliesTheKeyFilter()
	{
		assertEquals(Arrays.asList("tax/1040/1", "tax/w2/1"), keys(manager.search(item("tax", "*", 0, "salary"))));
		// The form w2 together with page 1 narrows the hits to one page across all repositories.
		assertEquals(Arrays.asList("tax/w2/1"), keys(manager.search(item("*", "w2", 1, "salary"))));
	}

	@Test
	public void selectMatchesWildcards()
	{
		assertEquals(Arrays.asList("tax/w2/1", "tax/w2/2"), keys(manager.select(item("tax", "w2", 0, null))));
		assertEquals(Arrays.asList("bank/loan/1", "tax/1040/1", "tax/w2/1", "tax/w2/2"),
				keys(manager.select(item("*", "*", 0, null))));
	}

	@Test
	public void deleteMatchesWildcards()
	{
		manager.delete(item("tax", "*", 1, null));
		// Deleting page 1 of every tax form leaves the bank page and tax/w2/2.
		assertEquals(Arrays.asList("bank/loan/1", "tax/w2/2"), keys(manager.select(item("*", "*", -1, null))));

		manager.delete(Arrays.asList(item("*", "*", 0, null)));
		assertTrue(manager.select(item("*", "*", 0, null)).isEmpty());
	}

	@Test(expected = ArgumentNullException.class)
	public void nullItemIsRejected()
	{
		manager.upsert((FullTextSearchItem) null);
	}

	@Test(expected = InvalidOperationException.class)
	public void missingIndexDirectoryIsRejected()
	{
		new DiskFullTextSearchManager().select(item("*", "*", 0, null));
	}

	@Test
	public void refusedItemLeavesTheIndexWritable()
	{
		try
		{
			// An empty form name is refused with ArgumentNullException, the same as a null one.
			manager.upsert(item("tax", "", 1, "no form name"));
		}
		catch (ArgumentNullException expected)
		{
		}
		// The refused upsert must leave the index usable, so this next upsert and search still
		// succeed.
		manager.upsert(item("tax", "w4", 1, "salary allowance"));
		assertEquals(Arrays.asList("tax/w4/1"), keys(manager.search(item("*", "w4", 0, "salary"))));
	}

	@Test
	public void searchWorksWhileAnotherWriterHoldsTheIndex() throws Exception
	{
		// A second IndexWriter on the same directory takes its write lock, so the search below
		// must succeed without writing.
		IndexWriter other = new IndexWriter(FSDirectory.open(new File(manager.getIndexDirectory())),
				new StandardAnalyzer(Version.LUCENE_30), IndexWriter.MaxFieldLength.UNLIMITED);
		try
		{
			assertEquals(Arrays.asList("tax/w2/1"), keys(manager.search(item("*", "w2", 1, "salary"))));
		}
		finally
		{
			// Closing in finally releases the lock even when the assertion fails.
			other.close();
		}
	}
}
