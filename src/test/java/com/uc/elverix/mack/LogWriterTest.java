/*
 * Drives LogWriter through LogManager and LogWorker and checks how log lines are grouped into
 * payloads. Each test instance tags its lines with a marker made from System.nanoTime, so sent and
 * onDisk count only its own lines. startFresh runs first: it empties LogWorker's queue, deletes
 * leftover batch files and starts LogManager again. The first two tests swap in a sender that
 * records each JSON payload and answers with the delivered flag. The third keeps whatever sender
 * AppContext holds and watches the batch file on disk instead.
 */
package com.uc.elverix.mack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.uc.base.LooperWait;
import com.uc.base.tracker.UgcTracker;
import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.util.LogDirs;
import com.uc.elverix.mack.worker.LogWorker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {
    private final String marker = "t" + System.nanoTime();
    /**
     * Filled from the sender's callback, which need not run on the test thread.
     */
    private final List<String> payloads = new CopyOnWriteArrayList<>();
    /**
     * Read by the sender when it answers, so a change made by the test must be visible there.
     */
    private volatile boolean delivered;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the disk test relies on it to take the batch.
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /**
     * Starts this test on a sender of its own, as the app's start does, with no batch that an earlier
     * test of this run left on disk: those would go out first.
     */
    @Before
    public void startFresh() throws Exception {
        // Emptied first so that no pending write recreates a batch file after the deletion below.
        drainLogWorker();
        File[] left = new File(LogDirs.getLogDir(RuntimeEnvironment.getApplication())).listFiles();
        for (File file : left == null ? new File[0] : left) {
            file.delete();
        }
        // Starts LogManager again with the app key and sender that AppContext holds at this point.
        LogManager.getInstance().init(RuntimeEnvironment.getApplication(), AppContext.getInstance().getAppKey(),
                AppContext.getInstance().getSender());
        drainLogWorker();
    }

    /** Takes the place of the app's sender, which posts to the server. */
    private void captureWhatIsSent() {
        AppContext.getInstance().setSender((json, callback) -> {
            payloads.add(json);
            // The flag decides what the writer is told about this send; the first test uses false
            // to leave its single line unsent.
            callback.onResult(delivered);
        });
    }

    /** Waits until LogWorker has run what is posted to it, and what that posts in turn. */
    private static void drainLogWorker() throws InterruptedException {
        // Three rounds: each latch runs only after what was queued before it, so work posted from
        // queued work, up to two levels deep, has run too. Waiting more than 10 seconds fails the
        // test.
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            LogWorker.getInstance().post(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
    }

    private void click(int type, int n) {
        ClickEvent event = new ClickEvent();
        event.setClickAction(marker);
        event.addParam("n", String.valueOf(n));
        LogWriter.sendLog(type, event);
    }

    /** This test's lines in each payload sent, by their top-level key and the arg asked for. */
    private List<String> sent(String key, String arg) {
        List<String> result = new ArrayList<>();
        for (String payload : payloads) {
            StringBuilder lines = new StringBuilder();
            for (JsonElement e : new JsonParser().parse(payload).getAsJsonArray()) {
                JsonObject line = e.getAsJsonObject();
                if (line.has(key) && marker.equals(line.get(key).getAsString())) {
                    JsonObject args = line.getAsJsonObject("args");
                    // A line without the arg shows as a dash, so every line keeps its place.
                    lines.append(lines.length() == 0 ? "" : ",").append(args.has(arg) ? args.get(arg).getAsString() : "-");
                }
            }
            // Payloads with none of this test's lines are left out, so each entry is one payload's
            // lines joined by commas, such as 0,1,2.
            if (lines.length() > 0) {
                result.add(lines.toString());
            }
        }
        return result;
    }

    @Test
    public void linesGoOutTogetherAtFifteenAndAFailedSingleLineWithThem() throws Exception {
        captureWhatIsSent();
        delivered = false;
        // Type 0 goes out at once, in a payload of its own, and the send is reported as failed.
        click(0, 0);
        drainLogWorker();
        assertEquals("[0]", sent("action", "n").toString());

        delivered = true;
        for (int n = 1; n < 14; n++) {
            click(1, n);
        }
        drainLogWorker();
        // Thirteen new type-1 lines plus the failed line make fourteen, one short of a send.
        assertEquals("fourteen lines wait", "[0]", sent("action", "n").toString());

        click(1, 14);
        drainLogWorker();
        assertEquals("[0, 0,1,2,3,4,5,6,7,8,9,10,11,12,13,14]", sent("action", "n").toString());
    }

    @Test
    public void pageExitReportsHowLongThePageWasShown() throws Exception {
        captureWhatIsSent();
        delivered = true;
        UgcTracker.trackEnter(marker);
        // The page is shown for twenty milliseconds, so the reported duration is at least 20.
        Thread.sleep(20);
        UgcTracker.trackExit(marker);
        // Thirteen clicks plus the start and end lines make fifteen, enough to send the batch.
        for (int n = 2; n < 15; n++) {
            click(1, n);
        }
        drainLogWorker();
        assertEquals("[start,end]", sent("page", "type").toString());
        String[] pvids = sent("page", "pvid").get(0).split(",");
        assertEquals(pvids[0], pvids[1]);
        // The duration is read from the second line, the end.
        assertTrue(Long.parseLong(sent("page", "duration").get(0).split(",")[1]) >= 20);
    }

    @Test
    public void batchWaitsOnDiskUntilTheServerHasIt() throws Exception {
        // Fourteen lines, one short of a send, so they stay in a batch file.
        for (int n = 1; n < 15; n++) {
            click(1, n);
        }
        drainLogWorker();
        assertTrue("fourteen lines wait on disk", onDisk());

        click(1, 15);
        // Polls every 20 ms for up to 20 seconds, running main-looper tasks so callbacks posted
        // there are delivered. It stops once no batch file holds this test's marker.
        for (long end = System.currentTimeMillis() + 20000; onDisk() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the server took the batch", onDisk());
    }

    /** Whether a batch file in the log folder holds a line of this test. */
    private boolean onDisk() {
        File[] files = new File(LogDirs.getLogDir(RuntimeEnvironment.getApplication())).listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                // ISO-8859-1 maps every byte to one character, so any file decodes and the ASCII
                // marker can be found.
                if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains(marker)) {
                    return true;
                }
            } catch (IOException deletedMeanwhile) {
            }
        }
        return false;
    }
}
