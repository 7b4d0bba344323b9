package org.apache.solr.handler.component;

import java.io.File;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.CoreContainer;

/**
 * README's example: starts the embedded core shipped in solr/ (the OR search, multi-search and
 * scored join plugins registered), adds a few ads, and prints the results of a scored join query
 * and of an OR search.
 */
public class SolrPluginsExample
{
	/**
	 * Starts the core "collection1" of the solr home shipped with this module.
	 */
	public static EmbeddedSolrServer startCore() throws Exception
	{
		CoreContainer container = new CoreContainer(new File(SolrPluginsExample.class.getResource("/solr/solr.xml").toURI()).getParent());
		container.load();
		return new EmbeddedSolrServer(container, "collection1");
	}

	/**
	 * Adds four ads: 1 "red bike for sale" and 2 "blue bike cheap" of document D1, 3 "red car for
	 * sale" (D2), 4 "old red bike" (D3).
	 */
	public static void addAds(EmbeddedSolrServer solr) throws Exception
	{
		String[][] ads = {
				{ "1", "D1", "red bike for sale", "5" },
				{ "2", "D1", "blue bike cheap", "3" },
				{ "3", "D2", "red car for sale", "4" },
				{ "4", "D3", "old red bike", "1" } };
		for (String[] ad : ads) {
			SolrInputDocument doc = new SolrInputDocument();
			doc.addField("IDANUNCIO", ad[0]);
			doc.addField("DocumentID", ad[1]);
			doc.addField("text", ad[2]);
			doc.addField("rating", ad[3]);
			solr.add(doc);
		}
		solr.commit();
	}

	public static void main(String[] args) throws Exception
	{
		EmbeddedSolrServer solr = startCore();
		try {
			addAds(solr);

			SolrQuery join = new SolrQuery("{!scoredjoin}blue").setFields("IDANUNCIO", "DocumentID", "score");
			join.set("qf", "text");
			System.out.println("scored join, q=blue:");
			print((SolrDocumentList) solr.query(join).getResponse().get("response"));

			SolrQuery or = new SolrQuery("red bike cheap").setFields("IDANUNCIO", "text", "score");
			or.setRequestHandler("/or");
			or.set("defType", "edismax");
			or.set("qf", "text");
			or.set("mm", "3");
			or.set("get_related_docs", "true");
			or.set("num_reg_pag", "4");
			System.out.println("OR search, q=red bike cheap, mm=3:");
			for (Object response : solr.query(or).getResponse().getAll("response")) {
				print((SolrDocumentList) response);
			}
		} finally {
			solr.shutdown();
		}
	}

	private static void print(SolrDocumentList docs)
	{
		System.out.println("  numFound=" + docs.getNumFound());
		for (SolrDocument doc : docs) {
			System.out.println("  " + doc);
		}
	}
}
