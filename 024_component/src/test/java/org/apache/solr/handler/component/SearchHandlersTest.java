/*
 * Runs the /or and /multi handlers against one embedded core, which is shared by all tests, loaded
 * once with the four ads from SolrPluginsExample.addAds, and shut down after the last test. The
 * responses helper flattens every "response" entry into "numFound:ids |", so a single string
 * comparison checks both the number of result lists and their order.
 */
package org.apache.solr.handler.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchHandlersTest {

	private static EmbeddedSolrServer solr;

	@BeforeClass
	public static void startCore() throws Exception {
		solr = SolrPluginsExample.startCore();
		SolrPluginsExample.addAds(solr);
	}

	@AfterClass
	public static void stopCore() {
		solr.shutdown();
	}

	/** Each "response" entry as "numFound:id id ...". */
	private static String responses(SolrQuery query) throws Exception {
		StringBuilder found = new StringBuilder();
		// getAll returns every entry named "response" in the order they were added; /multi adds
		// one for each q.
		List<Object> responses = solr.query(query).getResponse().getAll("response");
		for (Object response : responses) {
			SolrDocumentList docs = (SolrDocumentList) response;
			found.append(docs.getNumFound()).append(':');
			for (SolrDocument doc : docs) {
				found.append(doc.get("IDANUNCIO")).append(' ');
			}
			found.append("| ");
		}
		return found.toString();
	}

	private static SolrQuery orSearch(String q, String mm) {
		SolrQuery query = new SolrQuery(q).setFields("IDANUNCIO");
		query.setRequestHandler("/or");
		query.set("defType", "edismax");
		query.set("qf", "text");
		query.set("mm", mm);
		return query;
	}

	@Test
	public void orSearchLowersMmUntilAdsAreFoundThenCompletesThePageWithOthers() throws Exception {
		SolrQuery query = orSearch("red bike cheap", "3");
		query.set("get_related_docs", "true");
		query.set("num_reg_pag", "4");
		// no ad has all three words; with mm=2 ads 1, 2, 4; with mm=1 the rest of the page, ad 3
		assertEquals("3:1 2 4 | 1:3 | ", responses(query));
	}

	@Test
	public void orSearchStopsAtMinMmAndRunsOnceWithoutNumericMm() throws Exception {
		SolrQuery query = orSearch("red bike cheap", "3");
		// With min_mm=3, mm is never lowered below 3, and no ad has all three words, so a single
		// empty list comes back.
		query.set("min_mm", "3");
		assertEquals("0:| ", responses(query));
		// The value "100%" is not a number, so there is only one pass; in edismax, 100% of the
		// three clauses requires all three words, and no ad has them.
		assertEquals("0:| ", responses(orSearch("red bike cheap", "100%")));
	}

	@Test
	public void multiSearchRunsEachQueryOnItsOwnThreadAndKeepsTheirOrder() throws Exception {
		SolrQuery query = new SolrQuery("text:car").setFields("IDANUNCIO");
		query.add("q", "text:bike");
		query.setRequestHandler("/multi");
		// "car" occurs only in ad 3 and "bike" in ads 1, 2 and 4; the lists come back in q order,
		// although each query runs on its own thread.
		assertEquals("1:3 | 3:1 2 4 | ", responses(query));
	}

	@Test
	public void multiSearchReturnsTheRequestedFields() throws Exception {
		SolrQuery query = new SolrQuery("text:car").setFields("IDANUNCIO", "score");
		query.setRequestHandler("/multi");
		SolrDocumentList docs = (SolrDocumentList) solr.query(query).getResponse().get("response");
		// Only the requested fields come back, because MultiSearchHandlerThreads copies each
		// thread's return fields onto the outer response.
		assertEquals("[IDANUNCIO, score]", docs.get(0).getFieldNames().toString());
	}

	@Test
	public void multiSearchReportsAQueryThatFails() throws Exception {
		SolrQuery query = new SolrQuery("text:car").setFields("IDANUNCIO");
		// The unbalanced parenthesis makes this query fail to parse; the handler rethrows the
		// exception that its thread recorded, and the client sees a SolrException with code 400.
		query.add("q", "text:(bike");
		query.setRequestHandler("/multi");
		try {
			solr.query(query);
			fail("the unparsable second query must fail the request");
		} catch (SolrException e) {
			assertEquals(400, e.code());
		}
	}
}
