/*
 * Checks StaticThreadPool. Two separate instances hand out the same executor for computation and
 * flush, its workers are daemon threads named with the prefix "StaticThreadPool-", and a submitted
 * task returns its value.
 */
package org.apache.lucene.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;

import org.junit.Test;

public class StaticThreadPoolTest
{
    @Test
    public void tasksRunOnOneSharedDaemonPool() throws Exception
    {
        ExecutorService computation = new StaticThreadPool().computation();
        assertSame(computation, new StaticThreadPool().ramBufferFlush());

        Thread worker = computation.submit(Thread::currentThread).get();
        assertTrue(worker.isDaemon());
        assertTrue(worker.getName(), worker.getName().startsWith("StaticThreadPool-"));
        assertEquals(Integer.valueOf(42), computation.submit(() -> 6 * 7).get());
    }
}
