package com.alvitra.slex.lang.completion;

/**
 * What a suggested word is.
 */
public enum SuggestionGroup {
    PATH
}
