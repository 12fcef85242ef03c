/*
 * Logs Analytics events from a worker thread while the log server is down, then reads the batch
 * files under the gPathLog folder to check that the events stay there with all their fields. It
 * then restarts the server and logs more events until the waiting batch is gone.
 */
package com.uc.vmlite.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.uc.base.LooperWait;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import standin.server.StandInServer;

/** Stats events are kept in batch files until the log server has taken them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The next value of the n param, so each event logged in this class gets its own, counting
     * from 0.
     */
    private static int logged;

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /**
     * Returns the first stored event whose first element is the action and whose n param equals n,
     * or null. Each event is a flat list: the action, then each key followed by its value.
     */
    private static List<String> stored(String action, String n) {
        File dir = new File(AppConfig.getConfig("gPathLog"));
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            LogBatch batch = new LogBatch();
            batch.loadFromFile(dir, file.getName());
            for (Object entry : batch) {
                List<String> event = (List<String>) entry;
                int at = event.indexOf("n");
                // at > 0 skips an event without n, where indexOf gives -1; the value is the
                // element after the key.
                if (event.get(0).equals(action) && at > 0 && event.get(at + 1).equals(n)) {
                    return event;
                }
            }
        }
        return null;
    }

    private static boolean log(int count) {
        // Logs from a thread of its own and joins it, so the events are written before the caller
        // goes on.
        Thread worker = new Thread(() -> {
            for (int i = 0; i < count; i++) {
                Analytics.getInstance().logEvent("p5_watch", "n", logged++, "scene", "home");
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Always true, so the call can sit inside an until condition.
        return true;
    }

    @Test
    public void eventsWaitOnDiskUntilTheServerTakesThem() throws Exception {
        final Field sink = Analytics.class.getDeclaredField("sink");
        sink.setAccessible(true);
        // Waits, through reflection, until start-up has set the private sink, so the events below
        // reach it.
        LooperWait.until("the stats sink of the start", () -> {
            try {
                return sink.get(Analytics.getInstance()) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        StandInServer.stop();
        // Eleven events, with n from 0 to 10.
        log(11);
        // The server is down: the full batch stays on disk with every field of the event.
        List<String> event = stored("p5_watch", "0");
        assertNotNull(event);
        assertEquals("home", event.get(event.indexOf("scene") + 1));
        assertNotNull(event.get(event.indexOf("logId") + 1));

        // Back up: the next events send the waiting batch, which leaves the disk once taken.
        System.setProperty("vmlite.server", StandInServer.start());
        // Each poll logs one more event and then looks for n 0, until the batch holding it is
        // deleted.
        LooperWait.until("the upload of the full batch", () -> log(1) && stored("p5_watch", "0") == null);
    }
}
