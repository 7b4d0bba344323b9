package org.apache.solr.handler.component;

import java.util.List;

import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;

/**
 * A SearchHandler whose subclasses can run a search of their own: a given request and response,
 * with a given list of components, through a given ResponseBuilder.
 */
public class ExtendedSearchHandler extends SearchHandler
{
	/**
	 * Runs the prepare and then the process step of each component on this node, filling rsp.
	 */
	public void handleRequestBody(SolrQueryRequest req, SolrQueryResponse rsp, List<SearchComponent> components, ResponseBuilder rb) throws Exception
	{
		for (SearchComponent c : components) {
			c.prepare(rb);
		}
		for (SearchComponent c : components) {
			c.process(rb);
		}
	}
}
