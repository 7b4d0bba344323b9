/*
 * Runs one search on its own thread by passing the request, response, components and builder it
 * was given to the owning MultiSearchHandlerThreads' handleRequestBody. A failure is printed and
 * stored on the response instead of thrown, and the owner's count of running threads is lowered
 * once the thread is done either way.
 */
package org.apache.solr.handler.component.threads;

import java.util.List;

import org.apache.solr.handler.component.MultiSearchHandlerThreads;
import org.apache.solr.handler.component.ResponseBuilder;
import org.apache.solr.handler.component.SearchComponent;
import org.apache.solr.request.LocalSolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;

public class ThreadMultiSearchHandler extends Thread {
	private LocalSolrQueryRequest request;
	private SolrQueryResponse rsp;
	private List<SearchComponent> components;
	private ResponseBuilder rb;
	private MultiSearchHandlerThreads msh;
	/**
	 * Used only to tell threads apart in the printed messages.
	 */
	private int id;
	
	public ThreadMultiSearchHandler(LocalSolrQueryRequest request, SolrQueryResponse rsp, List<SearchComponent> components, ResponseBuilder rb, MultiSearchHandlerThreads msh, int id) {
		this.request = request;
		this.rsp = rsp;
		this.components = components;
		this.rb = rb;
		this.msh = msh;
		this.id = id;
	}

	@Override
	public void run() {
		try {
			System.out.println("ThreadMultiSearchHandler.java antes de handleRequestBody hilo " + id);
			msh.handleRequestBody(request, rsp, components, rb);
			System.out.println("ThreadMultiSearchHandler.java despues de handleRequestBody hilo " + id);
			
		} catch (Exception e) {
			System.out.println("ERROR al ejecutar hilo " + id + " de ThreadMultiSearchHandler");
			System.out.println("Causa: " + e.getCause());
			System.out.println("Mensaje: " + e.getMessage());
			e.printStackTrace();
			// run cannot throw checked exceptions, so the failure is stored on the shared response
			// for the owner to see.
			rsp.setException(e);
		} finally {
			// Runs after success and after any failure alike, so the owner's count of running
			// threads always goes down by one.
			msh.incrementaHilosFuncionando(-1);
		}
		System.out.println("ThreadMultiSearchHandler.java fin hilo " + id);
		// This only sets this thread's own interrupt flag, and run returns right after.
		interrupt();
	}
}
