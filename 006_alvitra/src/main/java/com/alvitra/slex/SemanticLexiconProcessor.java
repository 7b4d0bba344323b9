package com.alvitra.slex;

/**
 * Resolves the words of a component's statements.
 */
public interface SemanticLexiconProcessor {
}
