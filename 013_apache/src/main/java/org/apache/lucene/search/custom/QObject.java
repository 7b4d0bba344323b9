/*
 * Wraps another query and forwards term extraction, rewriting and printing to it, so rewriting
 * yields the inner query's rewritten form rather than the wrapper. Equality compares the inner
 * queries, while the hash is taken from the inner query's printed form.
 */
package org.apache.lucene.search.custom;

import java.io.IOException;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;

public class QObject extends Query{

    Query q;

    public QObject(Query q) {
        this.q = q;
    }

    @Override
    public void extractTerms(Set<Term> terms) {
        q.extractTerms(terms);
    }

    @Override
    public Query rewrite(IndexReader reader) throws IOException {
        return q.rewrite(reader);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof QObject)) return false;
        return q.equals(((QObject) obj).q);
    }

    @Override
    public int hashCode() {
        return q.toString().hashCode();
    }

   
    
    @Override
    public String toString(String field) {
        return q.toString();
    };
}
