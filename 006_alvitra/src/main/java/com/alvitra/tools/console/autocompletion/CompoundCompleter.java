package com.alvitra.tools.console.autocompletion;

import com.alvitra.slex.lang.completion.DSLCompletion;
import com.alvitra.slex.lang.completion.TokenSuggestion;

/**
 * Joins the completions of several completers of one command.
 */
public class CompoundCompleter {

    /**
     * The completions joined: one alone is kept; of two, the completion text they share and all
     * their suggestions.
     */
    public static DSLCompletion mergeCompletions(String lastCommand, DSLCompletion... completions) {
        DSLCompletion merged = null;
        for (DSLCompletion completion : completions) {
            if (completion == null) {
                continue;
            }
            if (merged == null) {
                merged = completion;
                continue;
            }
            String first = merged.getCompletion();
            String second = completion.getCompletion();
            int length = 0;
            while (length < first.length() && length < second.length() && first.charAt(length) == second.charAt(length)) {
                length++;
            }
            DSLCompletion joined = new DSLCompletion(first.substring(0, length));
            merged.getSuggestions().forEach(joined::addSuggestion);
            for (TokenSuggestion suggestion : completion.getSuggestions()) {
                joined.addSuggestion(suggestion);
            }
            joined.checkAndCompress();
            merged = joined;
        }
        return merged;
    }
}
