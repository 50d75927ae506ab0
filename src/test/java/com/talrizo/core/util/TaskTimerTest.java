/*
 * Tests that a PeriodicTask scheduled on TaskTimer ticks repeatedly and stops after cancel.
 */
package com.talrizo.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskTimerTest {

    @Test
    public void runsPeriodicTaskUntilCancelled() throws Exception {
        final AtomicInteger ticks = new AtomicInteger();
        // Waits for three ticks at a 10 ms period, bounded by 2 seconds so a timer that never
        // ticks fails instead of hanging.
        final CountDownLatch threeTicks = new CountDownLatch(3);
        PeriodicTask task = new PeriodicTask() {
            @Override
            public void onTick() {
                ticks.incrementAndGet();
                threeTicks.countDown();
            }
        };
        TaskTimer.schedule(task, 0, 10);
        assertTrue(threeTicks.await(2, TimeUnit.SECONDS));
        task.cancel();
        int afterCancel = ticks.get();
        // The count is read after cancel, and 100 ms later must be unchanged, so no tick runs
        // after cancel returns.
        Thread.sleep(100);
        assertEquals(afterCancel, ticks.get());
    }
}
