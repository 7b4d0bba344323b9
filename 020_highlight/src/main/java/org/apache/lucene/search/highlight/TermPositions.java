/*
 * Records the character spans of tokens that the Scorer rates above zero, storing each span as a
 * point whose x is the start offset and whose y is the end offset. searchTermPositions starts a
 * fragment on the scorer, scores tokens until an end offset passes the size limit, and then closes
 * the stream. Spans from elsewhere can be merged in with addPositions before getArrayList sorts
 * everything.
 */
package org.apache.lucene.search.highlight;

import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class TermPositions {

    public static final int DEFAULT_MAX_DOC_BYTES_TO_ANALYZE=50*1024;
    
    private int maxDocBytesToAnalyze=DEFAULT_MAX_DOC_BYTES_TO_ANALYZE;

    private Scorer fragmentScorer=null;

    private ArrayList termpos = null;

    public TermPositions(Scorer fragmentScorer){
        this.fragmentScorer = fragmentScorer;
        this.termpos = new ArrayList();
    }

    /**
     * Spans scoring zero or less are dropped, while duplicate spans are kept.
     */
    public void addPos(float score,int start,int end){
        if(score>0){
            this.termpos.add(new ComparablePoint(start,end));
        }
    }

    public ArrayList getArrayList(){
        // Sorts in place and returns the live list, so later additions change what the caller
        // holds.
        Collections.sort(this.termpos);
        return this.termpos;
    }

    /**
     * Added elements must be ComparablePoint instances, or the sort in getArrayList throws
     * ClassCastException.
     */
    public void addPositions(ArrayList addtermpos){
        this.termpos.addAll(addtermpos);
    }

    public TermPositions searchTermPositions(TokenStream tokenStream)
        throws IOException
    {
		fragmentScorer.startFragment(null);

        Token token;
        int lastEndOffset = 0;
        
        try {

            while ((token = tokenStream.next()) != null)
            {
                int startOffset = token.startOffset();
                int endOffset = token.endOffset();

                float score =fragmentScorer.getTokenScore(token);
                // The token that crosses the limit is still recorded before the loop stops: with
                // the default limit of 51200, a token ending at 51205 is added and then the loop
                // breaks.
                this.addPos(score,token.startOffset(),token.endOffset());
                
                lastEndOffset=endOffset;
                // stop once the analyzed text exceeds the configured limit
                if(lastEndOffset>maxDocBytesToAnalyze)
                {
                    break;
                }
            }
        } finally
        {
            if(tokenStream!=null)
            {
                // Close failures are ignored so they cannot replace an exception thrown inside the
                // loop.
                try{tokenStream.close();}catch(Exception e){}
            }
        }
        return this;

    }

    
    public int getMaxDocBytesToAnalyze() {
        return maxDocBytesToAnalyze;
    }


    public void setMaxDocBytesToAnalyze(int byteCount) {
        maxDocBytesToAnalyze = byteCount;
    }
    
    class ComparablePoint extends Point implements Comparable{

        public ComparablePoint(int x, int y) {
            super(x, y);
        }

        /**
         * Orders spans by start offset, then by end offset, so (3,9) comes before (5,6), and (5,6)
         * before (5,8).
         */
        public int compareTo(Object ob) {
        	Point cp = (Point)ob;
        	if(this.x < cp.x)
        		return -1;
        	else if(this.x > cp.x)
        		return 1;
        	else if(this.y < cp.y)
        		return -1;
        	else if(this.y > cp.y)
        		return 1;
        	else 
        		return 0;
        }
    	
    }
}
