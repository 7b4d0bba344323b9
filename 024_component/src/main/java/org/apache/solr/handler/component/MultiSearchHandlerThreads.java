package org.apache.solr.handler.component;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.handler.component.threads.ThreadMultiSearchHandler;
import org.apache.solr.request.LocalSolrQueryRequest;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;

/**
 * Runs one search per "q" value of the request, each on its own ThreadMultiSearchHandler, and
 * adds their results to the response as "response" entries in the order of the q values.
 */
public class MultiSearchHandlerThreads extends ExtendedSearchHandler
{
	/**
	 * Number of searches still running.
	 */
	private int hilosFuncionando = 0;

	/**
	 * Lets one request at a time use hilosFuncionando, so each request waits only for its own searches.
	 */
	private final ReentrantLock peticionLock = new ReentrantLock();

	public synchronized void incrementaHilosFuncionando(int n)
	{
		hilosFuncionando += n;
		notifyAll();
	}

	@Override
	public void handleRequestBody(SolrQueryRequest req, SolrQueryResponse rsp) throws Exception
	{
		String[] queries = req.getParams().getParams("q");
		List<LocalSolrQueryRequest> requests = new ArrayList<LocalSolrQueryRequest>();
		List<SolrQueryResponse> responses = new ArrayList<SolrQueryResponse>();
		peticionLock.lock();
		try {
			for (int i = 0; queries != null && i < queries.length; i++) {
				ModifiableSolrParams params = new ModifiableSolrParams(req.getParams());
				params.set("q", queries[i]);
				LocalSolrQueryRequest request = new LocalSolrQueryRequest(req.getCore(), params);
				SolrQueryResponse response = new SolrQueryResponse();
				requests.add(request);
				responses.add(response);
				incrementaHilosFuncionando(1);
				new ThreadMultiSearchHandler(request, response, components, new ResponseBuilder(request, response, components), this, i).start();
			}
			synchronized (this) {
				while (hilosFuncionando > 0) {
					wait();
				}
			}
			for (SolrQueryResponse response : responses) {
				if (response.getException() != null) {
					throw response.getException();
				}
				rsp.add("response", response.getValues().get("response"));
				// fl (and score) as the thread's QueryComponent read them; the response writer reads them from rsp.
				rsp.setReturnFields(response.getReturnFields());
			}
		} finally {
			peticionLock.unlock();
			for (LocalSolrQueryRequest request : requests) {
				request.close();
			}
		}
	}
}
