/*
 * Checks page-view reporting through the program's own log sender, which is wrapped before each
 * test so that each batch it sends, and the server's verdict on it, are recorded. A test causes
 * page events, sendBatch pushes them out by moving the clock, and lines picks the pv lines of one
 * page out of the recorded JSON. The LooperWait server answers for the whole class.
 */
package com.uc.base.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.uc.base.LooperWait;
import com.uc.elverix.mack.AppContext;
import com.uc.elverix.mack.LogSender;
import com.uc.elverix.mack.executor.LogExecutor;
import com.uc.elverix.mack.worker.LogWorker;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.me.notifications.NotificationSettingActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Page views as the program sends them: through the log sender that StartupHelper installs, which
 * posts each batch to the event server (the stand-in) with NetPushReporter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.uc.elverix.mack") // its batches age by the clock that the test moves
public class PageTrackerTest {

    /** What went out, one entry a batch, with the server's verdict. */
    private final List<String> batches = new CopyOnWriteArrayList<>();
    /**
     * Holds the verdicts, filled next to batches from the log threads, hence the copy-on-write
     * lists.
     */
    private final List<Boolean> accepted = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /** Waits until what was handed to the log thread has run there. */
    private static void drain(Consumer<Runnable> thread) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Posts a latch count-down to the thread and fails the test if it has not run within ten
        // seconds.
        thread.accept(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Before
    public void watchTheProgramsSender() throws Exception {
        // Lets what is queued on the log worker run before the sender is swapped.
        drain(LogWorker.getInstance()::post);
        LogSender.Sender program = AppContext.getInstance().getSender();
        // The program's sender still sends; the wrapper records the batch and its result before
        // passing the result on to the original callback.
        AppContext.getInstance().setSender((json, callback) -> program.send(json, ok -> {
            batches.add(json);
            accepted.add(ok);
            callback.onResult(ok);
        }));
    }

    /** A batch goes out once it is 30 seconds old, at the sender's next check on its thread. */
    private void sendBatch() throws Exception {
        // First lets queued events reach the pending batch, then moves the clock past the
        // 30-second age.
        drain(LogExecutor.getInstance()::post);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        LooperWait.until("a batch sent", () -> {
            // An empty task posted to the worker on each poll prompts its next check under the
            // moved clock.
            LogWorker.getInstance().post(() -> { });
            return !accepted.isEmpty();
        });
    }

    /** The "type" of each page view line sent for the page, with the given arg when asked. */
    private String lines(String page, String arg) {
        StringBuilder result = new StringBuilder();
        for (String batch : batches) {
            // Each batch is a JSON array of lines; for this page's pv lines, the type values in
            // args are joined by commas, each followed by :value of the arg or :- when it is
            // missing, as in start:g1,end:g1.
            for (JsonElement e : new JsonParser().parse(batch).getAsJsonArray()) {
                JsonObject line = e.getAsJsonObject();
                if (line.has("page") && page.equals(line.get("page").getAsString())
                        && "pv".equals(line.get("event_type").getAsString())) {
                    JsonObject args = line.getAsJsonObject("args");
                    result.append(result.length() == 0 ? "" : ",").append(args.get("type").getAsString());
                    if (arg != null) {
                        result.append(':').append(args.has(arg) ? args.get(arg).getAsString() : "-");
                    }
                }
            }
        }
        return result.toString();
    }

    @Test
    public void theNotificationSettingsPageReportsItsVisitToTheEventServer() throws Exception {
        // setup followed by pause gives the page's start and end views.
        Robolectric.buildActivity(NotificationSettingActivity.class).setup().pause();
        sendBatch();

        assertEquals("[true]", accepted.toString());
        assertEquals("start,end", lines("notifications", null));
    }

    @Test
    public void aDetailVisitIsReportedOnceWhateverTheCallsRepeat() throws Exception {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // A group id that is unique per run ties the lines to this visit.
        String group = "g" + System.nanoTime();
        ReferStore.putString(detail, "pv_group_id", group);

        // The early exit, the second enter and the second exit add nothing, leaving one start and
        // one end, each with the group id.
        UgcTracker.onDetailExit(detail, null);
        UgcTracker.onDetailEnter(detail);
        UgcTracker.onDetailEnter(detail);
        UgcTracker.onDetailExit(detail, null);
        UgcTracker.onDetailExit(detail, null);
        sendBatch();

        assertTrue(accepted.get(0));
        assertEquals("start:" + group + ",end:" + group, lines("detailplay", "pv_group_id"));
    }

    @Test
    public void aBatchTheEventServerNeverGotIsReportedUnsent() throws Exception {
        String server = System.getProperty("vmlite.server");
        // Points the event server at a local port that the batch is expected not to reach, so the
        // sender's callback gets false, and restores the old value afterwards.
        System.setProperty("vmlite.server", "http://127.0.0.1:9");
        try {
            UgcTracker.trackSettingsEnter();
            sendBatch();
        } finally {
            System.setProperty("vmlite.server", server);
        }
        assertEquals("[false]", accepted.toString());
    }
}
