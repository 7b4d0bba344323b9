package com.alvitra.slex.lang.completion;

import com.alvitra.slex.MFSession;

/**
 * Completes the part of a command being typed (script) after the command typed so far.
 */
public interface ScriptCompleter<T> {
    /** @return the completion, or null when there is none */
    DSLCompletion complete(String script, String lastCommand, T context, MFSession session);
}
