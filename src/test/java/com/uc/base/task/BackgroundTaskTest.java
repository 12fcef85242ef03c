/*
 * Checks where BackgroundTask runs a body and its callbacks, what a throwing body does to them,
 * how executeNow differs from execute, and that a burst of blocked tasks still all run. Callbacks
 * record events into a list that the assertions read in order.
 */
package com.uc.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uc.base.LooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * Appended to by callbacks and bodies that the tests expect to run on the main thread.
     */
    private final List<String> events = new ArrayList<>();

    private static String thread() {
        return Thread.currentThread().getName();
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void bodyRunsInThePoolAndItsResultComesBackOnTheMainThread() {
        BackgroundTask<String> task = new BackgroundTask<String>() {
            @Override
            protected String doInBackground() {
                return thread();
            }
        };
        // The body returns its thread name, callback receives it, and then onPostExecute runs,
        // both expected on the main thread.
        BackgroundTask.toBuilder(task)
                .callback(result -> events.add("result " + result + " main=" + onMain()))
                .onPostExecute(() -> events.add("post main=" + onMain()))
                .build().execute();

        LooperWait.until("the post-execute step", () -> events.size() == 2);
        // The body ran on a pool thread, whose name is a fixed prefix followed by a number.
        assertTrue(events.get(0), events.get(0).startsWith("result ElveRix #"));
        assertTrue(events.get(0), events.get(0).endsWith("main=true"));
        assertEquals("post main=true", events.get(1));
    }

    @Test
    public void aBodyThatThrowsSkipsItsCallbacks() {
        // runOnMainThread puts the body itself on the main thread; after the body throws, neither
        // callback runs.
        BackgroundTask.fromRunnableBuilder(() -> {
            events.add("body main=" + onMain());
            throw new IllegalStateException("broken");
        }).runOnMainThread(true)
                .callback(result -> events.add("result"))
                .onPostExecute(() -> events.add("post"))
                .build().execute();
        // Runs what was posted to the main looper, so the body has run and any callback would have
        // run too.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[body main=true]", events.toString());
    }

    @Test
    public void executeNowRunsOnTheWorkerWithoutCallbacks() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        String[] where = new String[1];
        BackgroundTask.fromRunnableBuilder(() -> {
            where[0] = thread();
            ran.countDown();
        }).callback(result -> events.add("result")).build().executeNow();

        // The worker does not use the main looper, so the latch waits for it; the idle then gives
        // a callback its chance, and none runs.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WorkThread", where[0]);
        assertTrue(events.isEmpty());
    }

    @Test
    public void moreTasksThanThePoolQueueHoldsAllRunInTheEnd() throws Exception {
        int count = 400;
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger done = new AtomicInteger();
        Throwable[] rejected = new Throwable[1];
        for (int i = 0; i < count; i++) {
            BackgroundTask.fromRunnable(() -> {
                try {
                    // Each body blocks on the gate for up to ten seconds, keeping the pool busy
                    // while the rest queue.
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    rejected[0] = e;
                }
                done.incrementAndGet();
            }).execute();
        }
        try {
            // A runtime exception raised while idling is kept as the failure.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            rejected[0] = e;
        }
        gate.countDown();
        // Ends early once a failure is recorded instead of waiting for the full count.
        LooperWait.until("all " + count + " tasks", () -> done.get() == count || rejected[0] != null);
        assertNull(rejected[0]);
    }
}
