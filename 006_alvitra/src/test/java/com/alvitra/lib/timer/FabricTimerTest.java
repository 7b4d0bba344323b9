/*
 * Checks timers from the timer manager, which holds one timer per group and name. A timer started
 * at a given date fires its task at the set period until it has run its count. A second timer
 * under a name still in use is refused. Once the last firing is done, the name can be created
 * again. A task that throws does not stop the firings after it.
 */
package com.alvitra.lib.timer;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FabricTimerTest {

    @Test
    public void timerFiresFromStartTimeUpToItsCountAndNameIsFreedAfter() throws Exception {
        AtomicInteger fired = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(3);
        // The start is 200 ms ahead, so the check below can see that the first firing waits for
        // it; it allows 20 ms of slack.
        long start = System.currentTimeMillis() + 200;
        // A one-element array lets the anonymous task record the time of its first firing.
        long[] first = new long[1];
        FabricTimer timer = FabricTimerManager.getInstance().createTimer("Test", "three", new AbstractFabricTimerTask() {
            @Override
            public void execute(FabricTimer t) {
                if (fired.incrementAndGet() == 1) {
                    first[0] = System.currentTimeMillis();
                }
                done.countDown();
            }
        }, 50L, 3);
        try {
            // Creating the same group and name while the first timer still exists throws
            // FabricTimerException. The task and count given here do not matter.
            FabricTimerManager.getInstance().createTimer("Test", "three", null, 1L, 1);
            fail("same name accepted twice");
        }
        catch (FabricTimerException expected) {
            // one timer per group and name
        }
        timer.start(new Date(start));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(first[0] >= start - 20);
        // A fourth firing would come 50 ms after the third, so a count still at 3 after 200 ms
        // shows the timer stopped.
        Thread.sleep(200);
        assertEquals(3, fired.get());
        // After its last firing the name can be used again.
        FabricTimerManager.getInstance().createTimer("Test", "three", null, 1L, 1).stop();
    }

    @Test
    public void failingTaskKeepsFiringAndNameIsFreedAfter() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        FabricTimerManager.getInstance().createTimer("Test", "failing", new AbstractFabricTimerTask() {
            @Override
            public void execute(FabricTimer t) {
                done.countDown();
                // The exception is thrown after counting down, so reaching two shows the timer
                // fired again after a failed run.
                throw new IllegalStateException("task failed");
            }
        }, 20L, 2).start(new Date());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Creating the name again works only because the failing timer released it. stop then ends
        // the new timer.
        FabricTimerManager.getInstance().createTimer("Test", "failing", null, 1L, 1).stop();
    }
}
