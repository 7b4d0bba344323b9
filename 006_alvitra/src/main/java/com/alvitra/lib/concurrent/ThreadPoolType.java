package com.alvitra.lib.concurrent;

/**
 * How a thread pool keeps its threads: a fixed number, or as many as the work needs.
 */
public enum ThreadPoolType {
    FIXED, CACHED
}
