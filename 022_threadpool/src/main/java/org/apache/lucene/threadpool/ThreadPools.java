package org.apache.lucene.threadpool;

import java.util.concurrent.ExecutorService;

/**
 * The executors that indexing hands its work to: general computation and RAM buffer flushes.
 */
public interface ThreadPools
{
    ExecutorService computation();

    ExecutorService ramBufferFlush();
}
