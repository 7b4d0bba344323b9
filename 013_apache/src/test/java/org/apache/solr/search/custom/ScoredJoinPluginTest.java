/*
 * Starts an embedded Solr core from the solr.xml test resource and adds five parts under three
 * DocumentID values. It then checks that the scoredjoin parser gives each part of a document the
 * best score among that document's matching parts, and that a query with no qf fails.
 */
package org.apache.solr.search.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.CoreContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoredJoinPluginTest {

	private static EmbeddedSolrServer solr;

	@BeforeClass
	public static void startCore() throws Exception {
		// The Solr home is the folder that holds solr.xml, found through the test classpath.
		CoreContainer container = new CoreContainer(new File(ScoredJoinPluginTest.class.getResource("/solr/solr.xml").toURI()).getParent());
		container.load();
		solr = new EmbeddedSolrServer(container, "collection1");
		add("p1", "A", "solr join query example");
		add("p2", "A", "appendix");
		add("p3", "B", "join join join join");
		add("p4", "B", "cover page");
		add("p5", "C", "nothing here to see");
		// A single commit after all adds makes the five parts searchable before any test runs.
		solr.commit();
	}

	private static void add(String id, String documentId, String text) throws Exception {
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("id", id);
		doc.addField("DocumentID", documentId);
		doc.addField("text", text);
		solr.add(doc);
	}

	@AfterClass
	public static void stopCore() {
		solr.shutdown();
	}

	@Test
	public void joinGivesEachPartOfADocumentTheBestScoreOfItsMatchingParts() throws Exception {
		// qf names the field the query text is searched in; only id and score come back.
		SolrQuery query = new SolrQuery("{!scoredjoin}join").setFields("id", "score");
		query.set("qf", "text");
		SolrDocumentList docs = solr.query(query).getResults();
		StringBuilder found = new StringBuilder();
		// p4 holds no join yet gets p3's 1.0 because both belong to B; p2 gets p1's 0.5 from A; p5
		// in C matches nothing and is absent.
		for (SolrDocument doc : docs) {
			found.append(doc.get("id")).append('=').append(doc.get("score")).append(' ');
		}
		// idf is 1: p3 scores sqrt(4 occurrences) * norm 1/sqrt(4 terms) = 1.0, p1 1 * 0.5
		assertEquals("p3=1.0 p4=1.0 p1=0.5 p2=0.5 ", found.toString());
	}

	@Test
	public void queryWithoutFieldsToSearchIsRejected() throws Exception {
		try {
			solr.query(new SolrQuery("{!scoredjoin}join"));
			fail("a dismax query with neither qf nor df must not parse");
		} catch (SolrException e) {
			// The parse failure reaches the client as a SolrException with code 400, and its
			// message names qf.
			assertEquals(400, e.code());
			assertTrue(e.getMessage(), e.getMessage().contains("qf"));
		}
	}
}
