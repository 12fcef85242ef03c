/*
 * Checks the application's crash handling. An uncaught exception on a named thread is counted and
 * stored in preferences as the thread name, a colon and the exception text, and the running flag
 * is cleared. A crash report then resets the count and the stored text.
 */
package com.uc.vmlite.manager;

import static org.junit.Assert.assertEquals;

import com.uc.vmlite.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void crashIsRecordedThenReportedOnce() throws Exception {
        // The application installed the handler at its start.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "feed-loader");
        // With no handler of its own, the thread passes the exception through its group to the
        // default handler.
        worker.setUncaughtExceptionHandler(null);
        worker.start();
        worker.join();

        assertEquals(1, PrefUtils.getInt("crash_count", 0));
        assertEquals("feed-loader:java.lang.IllegalStateException: boom", PrefUtils.getString("crash_last_info", ""));
        assertEquals(false, PrefUtils.getBoolean("crash_app_running", true));

        CrashReporter.getInstance().reportCrashStats(false);
        assertEquals(0, PrefUtils.getInt("crash_count", 0));
        assertEquals("", PrefUtils.getString("crash_last_info", ""));
    }
}
