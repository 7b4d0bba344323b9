/*
 * Lucene highlight formatter that records the text of every scoring token in order and, when both
 * tags are set, wraps that text in them. getTerms returns the live list, which keeps growing
 * across all calls on one instance.
 */
package de.cyvelix.util.lucene;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.highlight.Formatter;
import org.apache.lucene.search.highlight.TokenGroup;

/**
 * Formatter, welches das finden von highlights gefundenener treffer ermoeglicht.
 * Die gefundenen Treffer lassen sich mit getTerms() aufrufen.
 */
public final class HighlightFormatter implements Formatter
{
    private List<String> terms = new ArrayList<String>();

    private String leftTag = null;

    private String rightTag = null;

    public HighlightFormatter()
    {
    }

    public HighlightFormatter(String leftTag, String rightTag)
    {
        this.leftTag = leftTag;
        this.rightTag = rightTag;
    }

    @Override
    public String highlightTerm(String originalText, TokenGroup group)
    {
        // A total score of zero or below marks a token that is not a hit, so it is neither
        // recorded nor tagged.
        if(group.getTotalScore() <= 0)
        {
            return originalText;
        }
        terms.add(originalText);
        // If only one of the two tags is set, the hit is still recorded but returned without any
        // tag.
        if((leftTag != null) && (rightTag != null))
        {
            StringBuilder result = new StringBuilder();
            result.append(leftTag);
            result.append(originalText);
            result.append(rightTag);
            return result.toString();
        }
        else
        {
            return originalText;
        }
    }

    public List getTerms()
    {
        return terms;
    }
}
