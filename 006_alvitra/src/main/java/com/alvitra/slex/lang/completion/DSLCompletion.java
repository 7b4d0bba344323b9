package com.alvitra.slex.lang.completion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The completions offered for a partly typed command: the text that completes it for sure, and
 * the suggestions to choose from.
 */
public class DSLCompletion implements Serializable {
    private static final long serialVersionUID = 1L;

    private String completion;
    private final List<TokenSuggestion> suggestions = new ArrayList<>();

    public DSLCompletion(String completion) {
        this.completion = completion;
    }

    /**
     * The completion of the typed prefix that all the candidates share (the text after the
     * prefix), or null when no candidate starts with the prefix.
     */
    public static DSLCompletion buildPrefixAndCompletion(String prefix, List<String> candidates) {
        String common = null;
        for (String candidate : candidates) {
            if (!candidate.startsWith(prefix)) {
                continue;
            }
            if (common == null) {
                common = candidate;
            } else {
                int length = 0;
                while (length < common.length() && length < candidate.length() && common.charAt(length) == candidate.charAt(length)) {
                    length++;
                }
                common = common.substring(0, length);
            }
        }
        return common == null ? null : new DSLCompletion(common.substring(prefix.length()));
    }

    public String getCompletion() {
        return completion;
    }

    public List<TokenSuggestion> getSuggestions() {
        return suggestions;
    }

    public DSLCompletion addSuggestion(TokenSuggestion suggestion) {
        suggestions.add(suggestion);
        return this;
    }

    /** Drops the suggestions given twice. */
    public void checkAndCompress() {
        List<TokenSuggestion> unique = new ArrayList<>(new LinkedHashSet<>(suggestions));
        suggestions.clear();
        suggestions.addAll(unique);
    }

    /** A single suggestion is the completion itself: its rest after the typed text, closed by a quote. */
    public void moveSingleSuggestionToCompletion() {
        if (suggestions.size() == 1) {
            completion = suggestions.remove(0).getRest() + "'";
        }
    }
}
