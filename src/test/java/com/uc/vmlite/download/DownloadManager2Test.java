/*
 * Drives the download paths that start from the share panel against the test server at server. The
 * first test follows one successful save to its file, database record, My Downloads entry, tips
 * flag and notice. Other tests cover a closed port and a missing video that end as failed, a task
 * cancelled before it starts, refusal without a URL or a network, and the once-a-day rule for
 * tips. Results are observed through Recorder events and LooperWait.until, which waits until a
 * condition holds.
 */
package com.uc.vmlite.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.uc.base.LooperWait;
import com.uc.vmlite.share.ShareActions;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.utils.StorageUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Videos saved from the share panel: the file, its record, the list of My Downloads and the notice. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test extends DownloadTestSupport {

    /**
     * Asks DownloadManager2 for the downloads list with the argument [0] and waits until its
     * callback delivers a non-null list.
     */
    private static List<DownloadInfo> listed() {
        AtomicReference<List<DownloadInfo>> items = new AtomicReference<>();
        DownloadManager2.getInstance().queryDownloads(Collections.singletonList(0), items::set);
        LooperWait.until("the list", () -> items.get() != null);
        return items.get();
    }

    @Test
    public void sharedVideoIsSavedListedAndAnnounced() throws Exception {
        // A resumed plain Activity is the screen the share starts from.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        UGCVideo video = new UGCVideo();
        video.setId("3001");
        video.setUrl(server + "/video/3001.mp4");
        video.setPoster(server + "/media/poster.png");
        video.setPosterWidth(90);
        video.setPosterHeight(160);
        Recorder recorder = new Recorder();
        // No tips show before any download succeeds, so the later true comes from this download.
        assertFalse(DownloadTips.shouldShowTips());

        // source 2: saved from a Facebook share
        ShareActions.shareWithPermission(video, detail, "video_detail", "share", 2, recorder);
        // ended turns true on the first event that is not progress, whether that is success,
        // failure or cancel.
        LooperWait.until("the download", recorder::ended);

        File saved = new File(StorageUtils2.getMoviesDir(), "ElveRixLite_fb_3001.mp4");
        // The last event is success, with the final path of the saved file.
        assertEquals("success " + saved.getPath(), recorder.events.get(recorder.events.size() - 1));
        assertArrayEquals(sampleVideo(), Files.readAllBytes(saved.toPath()));
        // No .tmp copy remains beside the finished file.
        assertFalse(new File(saved.getPath() + ".tmp").exists());

        // The database record is updated apart from the listener call, so the test waits for its
        // status to reach 4 before reading it.
        LooperWait.until("the record", () -> DownloadManager.getInstance().queryBySource(2).get(0).getStatus() == 4);
        DownloadInfo record = DownloadManager.getInstance().queryBySource(2).get(0);
        assertEquals(video.getUrl(), record.getUrl());
        assertTrue(record.isNew());

        DownloadInfo item = listed().get(0);
        assertEquals(saved.getPath(), item.getFilePath());
        assertEquals(4, item.getStatus());
        assertEquals(2, item.getSource());
        assertEquals(video.getPoster(), item.getCoverUrl());
        assertTrue(item.isNew());

        // the home page's red dot and the notice of downloads not yet seen
        assertTrue(DownloadTips.shouldShowTips());
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice posted under id 3000 carries the count of unseen downloads, one here.
        Notification notice = shadowOf(notices).getNotification(3000);
        assertEquals("1 videos downloaded", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void unreachableVideoIsRetriedThenShownFailed() throws Exception {
        // Binding port 0 makes the system pick a free port, and closing the socket straight away
        // leaves a port that refuses connections.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closedPort + "/video/3003.mp4";
        // Only failed 0 is heard: the retries in between are not reported, and no progress event
        // arrives.
        assertEquals(Collections.singletonList("failed 0"), downloadToItsEnd(url).events);
        DownloadInfo item = listed().get(0);
        assertEquals(url, item.getUrl());
        // The listed item keeps the url with status 3, and the record is expected to reach that
        // same status.
        assertEquals(3, item.getStatus());
        LooperWait.until("the record", () -> DownloadManager.getInstance().queryBySource(0).get(0).getStatus() == 3);
        // A failure does not turn the tips on.
        assertFalse(DownloadTips.shouldShowTips());

        // a video that the server lacks: its error page is no video
        assertEquals(Collections.singletonList("failed 0"), downloadToItsEnd(server + "/video/9999.mp4").events);
    }

    @Test
    public void cancelledDownloadIsReportedCancelledAndNotRetried() {
        Recorder recorder = new Recorder();
        File file = new File(StorageUtils2.getMoviesDir(), "cancelled.mp4");
        // The task is built directly and handed to DownloadManager3, not started from the share
        // flow.
        DownloadTask2 task = new DownloadTask2(server + "/video/3001.mp4", file.getPath(), recorder);
        // the user cancels before the download's turn comes
        DownloadManager3.getInstance().cancelTask(task);
        // The task is added after cancelTask, so the manager has to keep the cancel and report it
        // instead of fetching.
        DownloadManager3.getInstance().addTask(task);
        LooperWait.until("the end of the download", recorder::ended);
        // The only event is cancelled, with no failure or retry, and no file is created.
        assertEquals(Collections.singletonList("cancelled"), recorder.events);
        assertFalse(file.exists());
    }

    /** Downloads the url and lets the app's clock run until the download ends, its retries three seconds apart. */
    private static Recorder downloadToItsEnd(String url) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        Recorder recorder = new Recorder();
        DownloadManager2.getInstance().startDownload(task, recorder);
        // Each check advances the main looper by 300 ms, so a three-second retry delay passes over
        // ten checks.
        LooperWait.until("the end of the download", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return recorder.ended();
        });
        return recorder;
    }

    @Test
    public void downloadWithoutAddressOrNetworkIsRefusedAtOnce() {
        Recorder recorder = new Recorder();
        // A task without a url fails with code 1.
        DownloadManager2.getInstance().startDownload(new DownloadTask(), recorder);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next start fail with code 2.
        shadowOf(network).setActiveNetworkInfo(null);
        DownloadTask task = new DownloadTask();
        task.url = server + "/video/3001.mp4";
        DownloadManager2.getInstance().startDownload(task, recorder);
        // Both failures arrive inside startDownload, so no wait is needed, and neither adds an
        // item to the list.
        assertEquals(List.of("failed 1", "failed 2"), recorder.events);
        assertTrue(listed().isEmpty());
    }

    @Test
    public void tipsShowOncePerDayAfterASuccess() {
        DownloadManager2 manager = DownloadManager2.getInstance();
        // Enabling tips with nothing shown yet turns them on.
        manager.setTipsEnabled(true);
        assertTrue(DownloadTips.shouldShowTips());
        // Once tips are marked shown, enabling them again does not bring them back on the same
        // day.
        DownloadTips.markTipsShown();
        manager.setTipsEnabled(true);
        assertFalse(DownloadTips.shouldShowTips());
        // A stored date 26 hours in the past counts as another day, so tips show again.
        PrefUtils.commitLong("download_tips_date", System.currentTimeMillis() - 26 * 3600_000L);
        assertTrue(DownloadTips.shouldShowTips());
        // A date 26 hours in the future does not count as a past day, so tips stay off.
        PrefUtils.commitLong("download_tips_date", System.currentTimeMillis() + 26 * 3600_000L);
        assertFalse(DownloadTips.shouldShowTips());
    }
}
