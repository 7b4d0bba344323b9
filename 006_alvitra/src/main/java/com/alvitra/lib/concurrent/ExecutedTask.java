package com.alvitra.lib.concurrent;

/**
 * A task run by a {@link TaskExecutor} on a parameter, named for the thread that runs it.
 */
public interface ExecutedTask<R, P> {
    R execute(P parameter) throws Exception;

    String getType();

    String getName();

    String getDescription();
}
