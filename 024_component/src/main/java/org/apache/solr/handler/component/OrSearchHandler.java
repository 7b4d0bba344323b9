package org.apache.solr.handler.component;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.apache.solr.core.SolrCore;
import org.apache.solr.request.LocalSolrQueryRequest;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.ResultContext;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.search.DocIterator;
import org.apache.solr.search.DocList;
import org.apache.solr.search.SolrIndexSearcher;

/**
 * <p>
 * This subclass of ExtendedSearchHandler executes some retries to search for documents using gradually less strict 
 * queries to avoid empty responses.
 * It starts with the query as requested and, while no documents are found, the minimum-should-match (mm) param 
 * is decremented and the query is re-executed, as long as the minimum mm value and the maximum number of retries 
 * are not exceeded.
 * Optionally, one more query with a lower mm value is executed to get related documents that complete a page.
 * </p>
 */
public class OrSearchHandler extends ExtendedSearchHandler
{
	/**
	 * The Query Component that compounds this ExtendedSearchHandler-derived class
	 */	
	private List <SearchComponent> queryComponent = null;
	
	
	
	/**
	 * Request parameter to execute queries following MM param
	 */
	private static final String PARAM_MM_REQUEST = "mm";
	/**
	 * Minimum allowed MM param value while applying constraint-shrinking mode.
	 */
	private static final String PARAM_MIN_MM_REQUEST = "min_mm";
	/**
	 * Request parameter to set maximum retries count of consecutive queries
	 */
	private static final String PARAM_MAX_RETRIES_REQUEST = "max_retries";
	/**
	 * Default minimum MM value if min_mm param is not set 
	 */
	private static final int PARAM_MM_MIN_VALUE_DEFAULT = 2;
	/**
	 * Default maximum retries count of consecutive queries if max_retries param is not set 
	 */
	private static final int PARAM_MAX_RETRIES_VALUE_DEFAULT = 4; 
	/**
	 * Request parameter to activate/deactivate extended debugging info
	 */
	private static final String PARAM_DEBUG_REQUEST = "debugorsh";
	/**
	 * Request parameter to execute queries getting related documents to complete to num_reg_pag
	 * This param is valid only if
	 * 1- mm param is set and numeric
	 * 2- last query returns some documents but less than num_reg_pag
	 * 3- mm-value of last query is > 1
	 */
	private static final String PARAM_GET_RELATED_DOCS = "get_related_docs";
	/**
	 * Request parameter to set the number of documents per page
	 */
	private static final String PARAM_NUM_REG_PAG = "num_reg_pag";
	/**
	 * Request parameter that activates &amp; deactivates sorting by field specified on "order_related_docs_by_rating_query" param
	 * only for the related documents
	 */
	private static final String PARAM_ORDER_RELATED_DOCS_BY_RATING = "order_related_docs_by_rating";
	/**
	 * Date format for debug messages
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss,S");
	
	/**
	 * Uses the default components of the parent class.
	 */
	@Override
	protected List<String> getDefaultComponents()
	{
		return super.getDefaultComponents();
	}
	
	/**
	 * Keeps the first of the components as query component.
	 */
	private void splitComponents(){
			queryComponent = new ArrayList<SearchComponent>();
			if (components != null && components.size() > 0){
				queryComponent.add(components.get(0));
			}
	}
	
	/**
	 * Call default method and then splits to create components sublists.
	 */
	@Override
	public void inform(SolrCore core) 
	{	
		super.inform(core);	
		// Runs after super.inform so that components already holds the configured list; with an
		// empty or null list queryComponent stays empty.
		splitComponents();
	}

	/** 
	 * Auxiliary method to initialize local params that will be used to execute all queries.
	 * Right after this call, some params can/will be modified (i.e. mm value passed to next queries will be different (lower) than from original request).
	 * 
	 * @param req
	 * @param localRequestParams
	 */
	private void initRequestParams(SolrQueryRequest req, SimpleOrderedMap<Object> localRequestParams){
		SolrParams reqParams = req.getParams();
		Iterator<String> iter = reqParams.getParameterNamesIterator();
		String paramName;
		String[] values;
		// Every value of a multi-valued parameter, such as repeated fq, is copied, so the local
		// request sees the same parameters. Later edits change only this map, not req.
		while (iter.hasNext()){
			paramName = iter.next();
			values = reqParams.getParams(paramName);
			for (String val: values){
				localRequestParams.add(paramName, val);
			}
		}
	}

	/** 
	 * Auxiliary method to retrieve exact number of documents matched by a query.
	 * This number may be different to the documents sent, due the range of documents requested (start/rows params).
	 * 
	 * @param rsp
	 * @param responseNumber index of the "response" entry to read
	 * @return
	 */
	private int getNumFound(SolrQueryResponse rsp, int responseNumber){
		NamedList<Object> Response = rsp.getValues();
		List<Object> dsl = Response.getAll("response"); 
		// responseNumber must point to an existing "response" entry, or get throws
		// IndexOutOfBoundsException.
		ResultContext dslTmp = (ResultContext) dsl.get(responseNumber);
		// matches() is the total hit count, not the number of rows returned for this page.
		return dslTmp.docs.matches();
	}
	
	/**
	 * Executes the query and successive retries with lower mm values while no documents are found,
	 * limited by the 'min_mm' and 'max_retries' params.
	 */
	@Override
	public void handleRequestBody(SolrQueryRequest req, SolrQueryResponse rsp) throws Exception 
	{	
		//local query request and response to run required queries in retries successions
		ResponseBuilder rb = null;
		LocalSolrQueryRequest localRequest = null;
		//structure where to store query request params + modified query params.	         				
		SimpleOrderedMap<Object> localRequestParams = new SimpleOrderedMap<Object>();
		//structure where to store original request parameters used locally to retrieve some parameters and locally help for retries calculus.
		SolrParams reqParams = req.getParams();
		SolrCore solrCore = req.getCore();
		//creating up to date local request params structure
		initRequestParams(req, localRequestParams);
		//creating local request with copied params
		localRequest = new LocalSolrQueryRequest(solrCore, localRequestParams);
		// Only the exact, case-sensitive value "true" turns on debug output; the same rule applies
		// to the other boolean flags.
		boolean debug = Boolean.TRUE.toString().equals( reqParams.get( OrSearchHandler.PARAM_DEBUG_REQUEST ) );
		if (debug){
			logInfo(this.getDescription());
		}
		try{
			String param_mmStr = reqParams.get(OrSearchHandler.PARAM_MM_REQUEST);
			// The digits-only check rejects forms such as "75%" or "-1", which then run once
			// without retries. A digits-only value beyond the int range makes parseInt throw
			// NumberFormatException; the finally block still closes the request.
			if (param_mmStr != null && param_mmStr.matches("\\d+")){
				// normal mm execution with probable retries			
				int param_mm = Integer.parseInt(param_mmStr); 
				int num_retries = 1; 
				int numFound = -1;
				if (debug){
					logInfo ("mm=[" +  param_mm + "]--> query will be executed with retries depending on " + OrSearchHandler.PARAM_MM_REQUEST + " value");
				}	
				// NUM_FOUND FIRST QUERY EXECUTION
				// Executing query with original/user-defined MM value
				rb = new ResponseBuilder(localRequest, rsp, components);
				handleRequestBody(localRequest, rsp, components, rb);
				numFound = getNumFound (rsp, 0);
				if (debug){
					logInfo("num_retry=[" + num_retries + "], mm=[" + param_mm + "]---> numFound=[" + numFound + "]");
				}
				// START RETRIES
				//First, retrieve retries params (min_mm & max_retries)
				int min_mm = OrSearchHandler.PARAM_MM_MIN_VALUE_DEFAULT;
				String min_mmStr = reqParams.get(OrSearchHandler.PARAM_MIN_MM_REQUEST);
				if (min_mmStr != null && min_mmStr.matches("\\d+")){
					min_mm = Integer.parseInt(min_mmStr);
				} 
				int max_retries = OrSearchHandler.PARAM_MAX_RETRIES_VALUE_DEFAULT;
				String max_retriesStr = reqParams.get(OrSearchHandler.PARAM_MAX_RETRIES_REQUEST);
				if (max_retriesStr != null && max_retriesStr.matches("\\d+")){
					max_retries = Integer.parseInt(max_retriesStr);
				}
				if (debug){
					logInfo ("min_mm=[" + min_mm + "], " + OrSearchHandler.PARAM_MAX_RETRIES_REQUEST + "["+ max_retries +"]");
				}
				// Example with mm=5, min_mm=2, max_retries=4: queries run with mm 5, 4, 3 and 2,
				// four in all, because max_retries counts the first query too. mm never goes below
				// min_mm, and no retry runs if mm starts at or below it.
				while (numFound <= 0 && param_mm > min_mm && num_retries < max_retries ){
					//decrement mm value for next retry query execution:
					param_mm--;
					//increment num_retries count
					num_retries++;
					// replace mm param with new calculated value
					localRequestParams.remove(OrSearchHandler.PARAM_MM_REQUEST);
					localRequestParams.add(OrSearchHandler.PARAM_MM_REQUEST, param_mm);
					// RE-EXECUTE query creating a brand new LocalSolrQueryRequest with arranged params
					localRequest.close();
					localRequest = new LocalSolrQueryRequest(solrCore, localRequestParams);
					// Each run appends its sections to rsp, so the previous response, facets and
					// highlighting are dropped first; otherwise getNumFound(rsp, 0) would keep
					// reading the first, empty result.
					rsp.getValues().remove("response");
					rsp.getValues().remove("facet_counts");
					rsp.getValues().remove("highlighting");
					rb = new ResponseBuilder(localRequest, rsp, components);
					handleRequestBody(localRequest, rsp, components, rb);
					numFound = getNumFound (rsp, 0);
					if (debug){
						logInfo("num_retry=[" + num_retries + "], mm=[" + param_mm + "]---> numFound=[" + numFound + "]");
					}
				}
				// RELATED DOCS QUERY ?
	         	// decrement mm to obtain documents to complete num_reg_pag
				boolean getRelatedDocs = Boolean.TRUE.toString().equals( reqParams.get( OrSearchHandler.PARAM_GET_RELATED_DOCS ) );
				if (debug){
					logInfo("get_related_docs=[" + getRelatedDocs + "]");
				}			
				int num_reg_pag = -1;
				String num_reg_pagStr = reqParams.get(OrSearchHandler.PARAM_NUM_REG_PAG);
				if (num_reg_pagStr != null && num_reg_pagStr.matches("\\d+")){
					num_reg_pag = Integer.parseInt(num_reg_pagStr);
				} 
				if (debug){
					logInfo("num_reg_pag=[" + num_reg_pagStr + "]");
				}
				// num_reg_pag stays -1 when absent or not digits, which makes numFound <
				// num_reg_pag false and skips this query. numFound is at least 1 here, so related
				// docs are only sought when the page is partly filled.
				if ( getRelatedDocs && 
					 param_mm > 1 &&		// still some room to decrement param_mm
					 numFound > 0 && 
					 numFound < num_reg_pag){
					//decrement mm value for next retry query execution:
					param_mm--;
					// REPLACE mm param with new calculated value
					localRequestParams.remove(OrSearchHandler.PARAM_MM_REQUEST);
					localRequestParams.add(OrSearchHandler.PARAM_MM_REQUEST, param_mm);
					// REPLACE rows param with number of docs needed to reach num_reg_pag value
					localRequestParams.remove("rows");
					// Example: num_reg_pag=10 and numFound=3 ask for 7 more rows.
					localRequestParams.add("rows", String.valueOf(num_reg_pag - numFound));
					// DISABLE faceting, that is not necessary at this point.
					localRequestParams.remove("facet");
					// Faceting is turned off so this run adds no second facet_counts section next
					// to the one from the main query.
					localRequestParams.add("facet", "false");
					//Adding fqToExcludeDocs
					addFqsToExcludeDocs(localRequestParams, localRequest, rsp, debug);
					
					boolean orderRelatedDocsByRating = Boolean.TRUE.toString().equals( reqParams.get( OrSearchHandler.PARAM_ORDER_RELATED_DOCS_BY_RATING ) );
					if (debug){
						logInfo("order_related_docs_by_rating=[" + orderRelatedDocsByRating + "]");
					}			
					if(orderRelatedDocsByRating) {
						addOrderByRating(localRequestParams, debug);
					}
					
					// RE-EXECUTE query creating a brand new LocalSolrQueryRequest with arranged params
					localRequest.close();
					localRequest = new LocalSolrQueryRequest(solrCore, localRequestParams);
					rb = new ResponseBuilder(localRequest, rsp, components);
					handleRequestBody(localRequest, rsp, components, rb);
					// The related-docs run does not remove the earlier "response", so its result
					// is appended as a second entry and read at index 1, while index 0 keeps the
					// main results.
					numFound = getNumFound (rsp, 1);
					if (debug){
						logInfo("query related docs: mm=[" + param_mm + "]---> numFound=[" + numFound + "]");
					}
				}				
		     }  else { 
		     	// no retries when mm param is missing or not numeric
		     	if (debug){
		     		logInfo("mm=[" +  param_mmStr + "]--> query will be executed without retries");
		     	}
				rb = new ResponseBuilder(localRequest, rsp, components);
				handleRequestBody(localRequest, rsp, components, rb);
		     }
		} finally {
			localRequest.close();
		}
	}

	/**
	 * Add a param "fq" per listed doc to prevent it from being returned again.
	 * 
	 * @param localRequestParams
	 * @param req
	 * @param rsp
	 * @param debug
	 */
	private void addFqsToExcludeDocs(SimpleOrderedMap<Object> localRequestParams, SolrQueryRequest req, SolrQueryResponse rsp, boolean debug) {
		//create an iterator for updated query results
  	    Object o = rsp.getValues().get("response");
  	  	// When the entry is not a ResultContext, no fq is added and the related query can list the
  	  	// same documents again.
  	  	if (o instanceof ResultContext){
  	  		ResultContext rc = (ResultContext)o;
  	  		DocList dl = rc.docs;
  	  		DocIterator di = dl.iterator();
	    	//get document with UID from lucene id
	    	SolrIndexSearcher indexSearcher = req.getSearcher();
	    	DirectoryReader indexReader = indexSearcher.getIndexReader();
	    	//for each docId, get UID and add an extra FQ to previous request to not return again.
	    	while (di.hasNext()){
	    		Integer id = di.nextDoc();
	    		// A failure loading one document skips only that document's filter; the loop goes
	    		// on with the rest.
	    		try {
	    			Document doc = indexReader.document(id);
	    			String idAnuncio = doc.get("IDANUNCIO");
	    			if (debug){
	    				logInfo("addFqsToExcludeDocs: adding param-> fq:-IDANUNCIO:" + idAnuncio);
	    			}	    			
	    			localRequestParams.add("fq", "-IDANUNCIO:" + idAnuncio);
	    		}catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	    } else {
	    	logInfo("addFqsToExcludeDocs: response isn't instanceof ResultContext");
	    }
	}

	/**
	 * Auxiliary method to add orderBy on request params. 
	 * 
	 * @param localRequestParams
	 * @param debug
	 */
	private void addOrderByRating(SimpleOrderedMap<Object> localRequestParams, boolean debug) {
		//take order criteria
		String order_related_docs_by_rating_query = (String) localRequestParams.get("order_related_docs_by_rating_query");
		if (debug){
			logInfo("addOrderByRating: order_related_docs_by_rating_query:" + order_related_docs_by_rating_query);
		}
		if(order_related_docs_by_rating_query != null && !order_related_docs_by_rating_query.isEmpty()) {
			// Adding sort by order by
			String paramSort = (String)localRequestParams.remove("sort");
			String paramSortNewValue = "";
			if(paramSort != null && !paramSort.isEmpty()) {
				if (paramSort.contains("score")) {
					// concat before
					StringBuilder sb = new StringBuilder(paramSort);
					// Example: sort "price asc,score desc" with "rating desc" becomes "price
					// asc,rating desc,score desc"; the rating criterion is placed just before the
					// first "score".
					sb.insert(paramSort.indexOf("score"), order_related_docs_by_rating_query + ",");
					paramSortNewValue = sb.toString();
				} else {
					// concat after, followed by "score desc"
					paramSortNewValue = paramSort +"," + order_related_docs_by_rating_query + "," + "score desc";
				}
			} else {
				// sorting by order by and by score desc: input param to sort by orderBy
				paramSortNewValue = order_related_docs_by_rating_query + "," + "score desc";
			}
			
			localRequestParams.add("sort", paramSortNewValue);
			if (debug){
				logInfo("addOrderByRating: sort param:" + paramSortNewValue);
			}
		} else {
			if(debug){
				logInfo("addOrderByRating: order_related_docs_by_rating_query: invalid value. Nothing to do with sorting");
			}
		}
	}

	/**
	 * Returns the implementation revision keyword
	 */
    public String getVersion() {
      return "$Revision$";
    }
	
    @Override
  	public String getSource() {
  		return "$URL$";
  	}
    
    private void logInfo(String message){
  		String now;
  		synchronized (DATE_FORMAT) {
  			now = DATE_FORMAT.format(Calendar.getInstance().getTime());
  		}
  		System.out.println(now + " " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + " DEBUG " + this.getClass().getName() + " " + message);
  	}
}
