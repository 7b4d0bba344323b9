/*
 * Submits eight tasks that square 1 to 8 to the computation executor and sums their results,
 * 1+4+...+64 = 204. It then runs one task on the flush executor and prints that task's thread
 * name, and whether both executors are the same object.
 */
package org.apache.lucene.threadpool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * README example: sums squares on the shared computation pool and runs one flush task beside them.
 */
public class StaticThreadPoolExample
{
    public static void main(String[] args) throws Exception
    {
        ThreadPools pools = new StaticThreadPool();
        ExecutorService computation = pools.computation();
        List<Future<Long>> parts = new ArrayList<>();
        for (long i = 1; i <= 8; i++)
        {
            final long n = i;
            parts.add(computation.submit(() -> n * n));
        }
        long sum = 0;
        for (Future<Long> part : parts)
        {
            // get blocks until each task finishes, so all eight are summed before printing,
            // whatever order the tasks completed in.
            sum += part.get();
        }
        String flushThread = pools.ramBufferFlush().submit(() -> Thread.currentThread().getName()).get();
        System.out.println("sum of squares 1..8 = " + sum);
        System.out.println("flush ran on " + flushThread + ", same pool as computation: " + (pools.ramBufferFlush() == computation));
    }
}
