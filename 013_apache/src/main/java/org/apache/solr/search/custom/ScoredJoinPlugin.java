/*
 * Plugs into Solr as a query parser factory that gives each query string to ScoredJoinParser.
 */
package org.apache.solr.search.custom;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.DisMaxQParserPlugin;
import org.apache.solr.search.QParser;

public class ScoredJoinPlugin extends DisMaxQParserPlugin{

    @Override
    public QParser createParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) {
        // The request parameters are passed as both local and global parameters, so the given
        // localParams are not used.
        return new ScoredJoinParser(qstr, params,params, req);
    }
    
    @Override
    public void init(NamedList args) {
    }
    
}
