/*
 * Parses the query string with the dismax parser, then joins the matches back onto the same index
 * through the DocumentID field.
 */
package org.apache.solr.search.custom;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.join.JoinUtil;
import org.apache.lucene.search.join.ScoreMode;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;
import org.apache.solr.search.SyntaxError;

public class ScoredJoinParser extends QParser {

    public ScoredJoinParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) {
        super(qstr, localParams, params, req);
    }

    @Override
    public Query parse() throws SyntaxError {
        try {
            // The current request's searcher supplies the terms the join collects from the
            // matching documents.
            IndexSearcher searcher = req.getSearcher();
            Query q = QParser.getParser(qstr, "dismax", req).getQuery();
            // DocumentID serves as both the from and the to field, and true allows several values
            // per document. ScoreMode.Max gives each joined document the highest score among the
            // matches it links to.
            return JoinUtil.createJoinQuery("DocumentID", true, "DocumentID", q, searcher, ScoreMode.Max);
        } catch (IOException ex) {
            // On an I/O failure the error is logged under the plugin's class name, and null is
            // returned instead of a query.
            Logger.getLogger(ScoredJoinPlugin.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
