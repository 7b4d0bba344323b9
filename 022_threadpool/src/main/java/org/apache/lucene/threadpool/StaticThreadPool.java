/*
 * Provides one shared, lazily built thread pool for both computation and RAM-buffer flush work; a
 * memoized static supplier creates the executor on first request, so every instance and both
 * methods return the same pool.
 */
package org.apache.lucene.threadpool;

import com.datastax.bdp.shade.com.google.common.base.Suppliers;
import com.datastax.bdp.shade.com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public class StaticThreadPool implements ThreadPools
{
    /**
     * Guava's memoize runs newThreadPool once, at the first get, and the method reference adapts
     * it to java.util.function.Supplier.
     */
    private static Supplier<ThreadPoolExecutor> threadPoolExecutor = Suppliers.memoize(StaticThreadPool::newThreadPool)::get;

    private static ThreadPoolExecutor newThreadPool()
    {
        // Core and maximum sizes are equal, so with the unbounded queue an 8-processor machine
        // runs at most 8 threads and queues the rest.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
                                                               Runtime.getRuntime().availableProcessors(),
                                                               5, TimeUnit.SECONDS,
                                                               new LinkedBlockingQueue<>(),
                                                               new ThreadFactoryBuilder().setDaemon(true)
                                                                                         .setNameFormat("StaticThreadPool-%d")
                                                                                         .build());
        // Idle core threads exit after the 5-second keep-alive, and daemon threads never keep the
        // JVM alive.
        threadPool.allowCoreThreadTimeOut(true);

        return threadPool;
    }

    @Override
    public ExecutorService computation()
    {
        return threadPoolExecutor.get();
    }

    @Override
    public ExecutorService ramBufferFlush()
    {
        // Flush tasks share the computation queue and threads.
        return threadPoolExecutor.get();
    }
}
