package com.alvitra.sef;

/**
 * A subscription to events matching a pattern; closing it ends the subscription.
 */
public interface EventConsumer {
    String getName();

    void close();
}
