package com.alvitra.repository.types;

/**
 * Base of the repository's semantic factories and helpers.
 */
public abstract class AbstractSemanticFactory {
}
