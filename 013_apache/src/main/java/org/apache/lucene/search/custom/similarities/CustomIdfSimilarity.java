/*
 * Keeps default scoring but fixes idf at 1, so term rarity never changes scores.
 */
package org.apache.lucene.search.custom.similarities;

import org.apache.lucene.search.similarities.DefaultSimilarity;

public class CustomIdfSimilarity extends DefaultSimilarity{

    @Override
    public float idf(long docFreq, long numDocs) {
        return 1;
    }
    
}
