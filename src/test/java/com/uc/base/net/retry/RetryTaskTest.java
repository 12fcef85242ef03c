/*
 * Checks a RetryTask built by RetryHelper.Builder with two retries on the main thread. Each
 * retry's delay doubles, starting at one second. A retry is refused while one is pending or once
 * the count is spent, and a cancelled retry never calls back.
 */
package com.uc.base.net.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The retry of a notice page load that timed out, built as NoticeFragment builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryTaskTest {

    private final List<Integer> retried = new ArrayList<>();

    /**
     * Advances the main looper's clock so that delayed posts due by then run.
     */
    private void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void retriesWaitTwiceAsLongEachTimeUpToTheirCount() {
        RetryTask task = new RetryHelper.Builder().setCallback((RetryCallback<Integer>) retried::add)
                .setRetryCount(2).setThreadMode(RetryHelper.ThreadMode.MAIN).build();

        assertTrue(task.retry(1));
        // Refused while the first is pending, so 9 is never delivered.
        assertFalse("one is pending", task.retry(9));
        pass(999);
        assertEquals("[]", retried.toString());
        pass(1);
        assertEquals("[1]", retried.toString());

        assertTrue(task.retry(2));
        pass(1999);
        assertEquals("[1]", retried.toString());
        pass(1);
        assertEquals("[1, 2]", retried.toString());
        assertFalse("both retries are used", task.retry(3));

        task.cancel();
        // After cancel a retry is accepted again, and cancelling it before its delay keeps its
        // callback from running.
        assertTrue(task.retry(4));
        task.cancel();
        pass(5000);
        assertEquals("a cancelled retry never comes", "[1, 2]", retried.toString());
    }
}
