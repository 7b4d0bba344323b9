/*
 * Offers completions for a file path typed after an opening single quote. It lists the directory
 * named by the text up to its last slash, or the working directory when there is no slash.
 * Matching names become suggestions, directories ending in a slash, and DSLCompletion derives the
 * shared completion.
 */
package com.alvitra.slex.lang.parameter;

import com.alvitra.slex.MFSession;
import com.alvitra.slex.lang.completion.DSLCompletion;
import com.alvitra.slex.lang.completion.ScriptCompleter;
import com.alvitra.slex.lang.completion.SuggestionGroup;
import com.alvitra.slex.lang.completion.TokenSuggestion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Completes a typed file path (in quotes) from the client's files, those of this machine for the
 * node's local sessions; directories only when asked.
 */
public class SLFilePathCompleter<T> implements ScriptCompleter<T> {
    private final boolean directoriesOnly;

    public SLFilePathCompleter() {
        this(false);
    }

    public SLFilePathCompleter(boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
    }

    public boolean isDirectoriesOnly() {
        return directoriesOnly;
    }

    @Override
    public DSLCompletion complete(String script, String lastCommand, T context, MFSession session) {
        // Text with no leading quote, or already closed by a second quote, is no path in progress;
        // a lone "'" still completes because its length is 1.
        if (!script.startsWith("'") || script.length() > 1 && script.endsWith("'")) {
            return null;
        }
        String prefix = script.substring(1);
        int slash = prefix.lastIndexOf('/');
        // For "'conf/ap" the prefix is "conf/ap" and the directory "conf/"; only entries whose
        // joined path starts with "conf/ap" are kept.
        File directory = new File(slash < 0 ? "." : prefix.substring(0, slash + 1));
        File[] files = directory.listFiles(file -> !directoriesOnly || file.isDirectory());
        List<String> suggestions = new ArrayList<>();
        // listFiles gives null for a missing or unreadable directory, which leaves no suggestions.
        if (files != null) {
            for (File file : files) {
                String path = (slash < 0 ? "" : prefix.substring(0, slash + 1)) + file.getName() + (file.isDirectory() ? "/" : "");
                if (path.startsWith(prefix)) {
                    suggestions.add(path);
                }
            }
        }
        DSLCompletion completion = DSLCompletion.buildPrefixAndCompletion(prefix, suggestions);
        if (completion != null) {
            suggestions.forEach(suggestion -> completion.addSuggestion(new TokenSuggestion(suggestion, SuggestionGroup.PATH).setOffset(prefix)));
        }
        return completion;
    }
}
