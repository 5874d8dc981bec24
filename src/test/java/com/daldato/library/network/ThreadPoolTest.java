package com.daldato.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

    @Test
    public void tasksRunOnPoolUiWorkerAndSchedule() throws Exception {
        ThreadPool.startup();
        final List<Thread> threads = new ArrayList<>();
        final CountDownLatch worker = new CountDownLatch(2);
        final CountDownLatch scheduled = new CountDownLatch(2);
        Runnable record = new Runnable() {
            @Override
            public void run() {
                threads.add(Thread.currentThread());
            }
        };
        ThreadPool.runOnPool(record).get(5, TimeUnit.SECONDS);
        ThreadPool.runOnUi(record);
        shadowOf(Looper.getMainLooper()).idle();
        ThreadPool.runOnWorker(worker::countDown);
        ThreadPool.postOnWorkerDelayed(worker::countDown, 10);
        ScheduledFuture<?> repeating = ThreadPool.schedule(scheduled::countDown, 0, 10, TimeUnit.MILLISECONDS);

        // the delayed post waits on Robolectric's clock: move it on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(worker.await(5, TimeUnit.SECONDS));
        assertTrue(scheduled.await(5, TimeUnit.SECONDS));
        repeating.cancel(false);
        assertEquals(2, threads.size());
        assertTrue(threads.get(0).getName().startsWith("generic-pool-"));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(1));
        assertNotSame(Looper.getMainLooper(), ThreadPool.getWorkerLooper());
    }
}
