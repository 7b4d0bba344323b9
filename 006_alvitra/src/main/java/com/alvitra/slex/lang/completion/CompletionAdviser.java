package com.alvitra.slex.lang.completion;

import java.util.List;

/**
 * Offers the values a parameter may take, to complete it as it is typed; T is the callable the
 * parameter's operation runs on.
 */
public interface CompletionAdviser<T> {

    /** The values that start with the prefix. */
    List<String> advise(String prefix);
}
