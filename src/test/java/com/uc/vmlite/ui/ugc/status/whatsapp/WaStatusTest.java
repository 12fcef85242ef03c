/*
 * Robolectric tests of the status saver: media files that appear in the external-storage status
 * folder are picked up by a loader and a folder observer, copied into the app's cache folder,
 * listed, saved to Movies, counted in a notification, and shown on the home screen's strip and
 * feed cards. Before each test, storageGranted grants storage permissions, mounts external storage
 * and creates the status folder that post writes into. The LooperWait server runs once for the
 * whole class, so feed and report requests have somewhere to go. Loading, copying and replies are
 * asynchronous, so every check polls with until rather than asserting right away.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import static com.uc.base.LooperWait.until;
import static com.uc.vmlite.ui.ugc.FeedRecorder.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.vmlite.R;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.start.StartProgram;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.me.MeSupport;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.ui.ugc.FeedRecorder;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.widgets.PullRefreshLayout;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The WhatsApp status saver: statuses that WhatsApp leaves on the phone, listed, counted and saved;
 * and the cards of the home screen's status feed.
 */
@RunWith(RobolectricTestRunner.class)
public class WaStatusTest {
    /**
     * The status folder under external storage, created again before each test; post and the
     * direct writes below put files here.
     */
    private File statuses;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class so that every test's network calls (feed pages, the dislike
        // report) get answers; stopServer below ends it.
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    @Before
    public void storageGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen or loader is built, since each test creates those only after
        // this setup has run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // external storage mounted, as the start has it
        StartProgram.actAsAPhone(app);
        // mkdirs runs before any post, so a loader built in a test already finds a folder to list
        // and watch, even an empty one.
        statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
    }

    /** WhatsApp writes a status: a finished file moved into its status folder. */
    private File post(String name, byte[] bytes) throws Exception {
        // The bytes are written in the cache folder first, and only the finished file is moved in,
        // so the status folder never holds a half-written status.
        File written = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(written.toPath(), bytes);
        return Files.move(written.toPath(), new File(statuses, name).toPath(), StandardCopyOption.ATOMIC_MOVE).toFile();
    }

    @Test
    public void newStatusShowsInTheListAndIsSavedToMovies() throws Exception {
        WAStatusListActivity screen = Robolectric.buildActivity(WAStatusListActivity.class,
                new Intent().putExtra("refer", "whatsapp_status_main")).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView1);
        // The count is read only after the first refresh ends; before that, zero would only mean
        // the load has not finished.
        until("the empty list", () -> !((PullRefreshLayout) screen.findViewById(R.id.pf_Layout)).isRefreshing());
        assertEquals(0, rows.getAdapter().getItemCount());

        byte[] video = "a status video".getBytes();
        File posted = post("clip.mp4", video);
        // No pull or reopen happens here, so the one row must come from the screen noticing the
        // new file by itself.
        until("the status", () -> rows.getAdapter().getItemCount() == 1);
        // the original goes after a day; the app's copy keeps it listed
        Files.delete(posted.toPath());
        // The download is tapped after the posted file is gone, so the bytes saved can only come
        // from the app's own copy.
        row(rows, 0).itemView.findViewById(R.id.tvDownload).performClick();
        assertEquals(screen.getString(R.string.whatsapp_status_download_success), AppTestSupport.toast());
        // The saved name is built from the status file's name: the absolute value of its hashCode,
        // keeping any minus sign out of the name, plus ".mp4". The same status name therefore
        // always maps to the same file in Movies.
        File saved = new File(Environment.getExternalStorageDirectory(), "Movies/ElveRixLite_wa_" + Math.abs("clip.mp4".hashCode()) + ".mp4");
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        // The row stays after both the save and the deletion of the original.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void statusWrittenInPlaceIsCopiedWholeOnceClosed() throws Exception {
        // Built only for what its constructor starts; the test never calls it afterwards.
        new StatusFileLoader("whatsapp_status_main");
        File status = new File(statuses, "long.mp4");
        // Written straight into the folder, not through post, so the status first appears holding
        // a single byte.
        Files.write(status.toPath(), new byte[]{1});
        File copy = new File(Environment.getExternalStorageDirectory(), "ElveRix/ugc/.wavideocache/long.mp4");
        // A copy one byte long shows that it was made as soon as the file appeared, before the
        // second write.
        until("the copy made as it appeared", () -> copy.length() == 1);
        Files.write(status.toPath(), new byte[]{2}, StandardOpenOption.APPEND);
        // what a phone tells once the writer closes it, which the host's watcher can't
        StatusDirObserver.getInstance().onEvent(FileObserver.CLOSE_WRITE, "long.mp4");
        // The copy is made again in full from the current file, so it now holds both bytes: 1 and
        // then 2.
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void statusesPostedWhileAwayAreCountedInANotificationThatOpensThem() throws Exception {
        // what the float ball or the home screen leaves watching while no screen of the app is shown
        new StatusFileLoader("whatsapp_status");
        post("one.mp4", new byte[]{1});
        // A video and an image are both counted, so the notification below reaches two.
        post("two.jpg", new byte[]{2});
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is polled under id 2000 until its title reads two, because the count
        // rises one status at a time.
        until("the count of two", () -> shadowOf(notices).getNotification(2000) != null
                && "2 new WhatsApp statuses".equals(shadowOf(notices).getNotification(2000).extras.getString(Notification.EXTRA_TITLE)));

        // getSavedIntent returns the intent held in the notification's PendingIntent; it opens
        // EntranceActivity, which passes the user on.
        Intent tapped = shadowOf(shadowOf(notices).getNotification(2000).contentIntent).getSavedIntent();
        Robolectric.buildActivity(EntranceActivity.class, tapped).setup();
        // Robolectric does not launch the forwarded screen, so its intent is picked out of the
        // activities that were started.
        Intent opened = AppTestSupport.started().stream()
                .filter(i -> i.getComponent().getClassName().equals(WAStatusListActivity.class.getName())).findFirst().get();
        assertEquals("whatsapp_status_notification", opened.getStringExtra("refer"));
        WAStatusListActivity screen = Robolectric.buildActivity(WAStatusListActivity.class, opened).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView1);
        until("both statuses", () -> rows.getAdapter().getItemCount() == 2);
        // Once the list has shown the two statuses, the unread count is back to zero.
        assertEquals(0, StatusUnreadCounter.getInstance().getCount());
    }

    @Test
    public void statusTabCopiesStatusesAndDropsCopiesAWeekOld() throws Exception {
        File copies = new File(Environment.getExternalStorageDirectory(), "ElveRix/ugc/.wavideocache");
        copies.mkdirs();
        // One day in milliseconds: 24 × 3,600,000 = 86,400,000.
        long day = 24 * 3600_000L;
        File old = new File(copies, "old.mp4");
        Files.write(old.toPath(), new byte[]{1});
        // old is exactly seven days old and recent is one hour short of that, so the two files
        // fall on either side of the age limit.
        old.setLastModified(System.currentTimeMillis() - 7 * day);
        File recent = new File(copies, "recent.mp4");
        Files.write(recent.toPath(), new byte[]{2});
        recent.setLastModified(System.currentTimeMillis() - 7 * day + 3600_000L);
        post("new.mp4", new byte[]{3});
        // A text file next to a video; the expected cache list below leaves it out.
        post("notes.txt", new byte[]{4});

        // A plain activity is enough to host the tab view and its presenter.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WaStatusView tab = new WaStatusView(home);
        WaStatusFloatPresenter presenter = new WaStatusFloatPresenter(home, tab);
        presenter.onCreate(null);
        // The presenter is created first and then asked to load, the same order the home screen
        // would use.
        presenter.checkStatusLoad();
        RecyclerView strip = tab.findViewById(R.id.recyclerview1);
        until("the statuses", () -> strip.getAdapter().getItemCount() > 0);
        // The cache under "whatsapp_status" holds the new status and the copy that is not yet a
        // week old, in that order. notes.txt was not taken, and the seven-day copy is gone.
        assertEquals("[new.mp4, recent.mp4]", FeedCache.getInstance().getItems("whatsapp_status").stream()
                .map(UGCVideo::getId).collect(Collectors.toList()).toString());
        assertEquals(2, strip.getAdapter().getItemCount());
        // With statuses to show, the button that opens the status folder is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.llOpenStatus).getVisibility());
        assertFalse(old.exists());
    }

    @Test
    public void homeCardTheUserDislikesLeavesTheFeedForGood() throws Exception {
        MeSupport.signIn("asha");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = home.findViewById(R.id.rv_ugc_videos);
        until("the cards", () -> firstCard(cards) != null);
        WaStatusFeedCard card = firstCard(cards);
        // The id is kept now because the card and its video leave the feed below.
        String id = card.getVideo().getId();

        View view = ((RecyclerView.ViewHolder) card).itemView;
        // The long press must be handled (it returns true) for the dislike icon to be there to
        // tap.
        assertTrue(view.performLongClick());
        view.findViewById(R.id.iv_dislike_icon).performClick();
        String dislike = home.getString(R.string.ugc_feed_dislike_toast);
        // among the toasts: the feed may tell of its end meanwhile
        until("the toast", () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> dislike.equals(((TextView) t.getView().findViewById(R.id.title)).getText().toString())));
        // its card goes (a next page may come in meanwhile, so the count can't tell)
        assertFalse(((LoadMoreAdapter<?>) cards.getAdapter()).getItems().stream().anyMatch(v -> v.getValue() == card.getVideo()));
        // The card is also gone from the cached feed, so a page rebuilt from the cache does not
        // show it again.
        assertFalse(FeedCache.getInstance().getItems("UGCVideoStatus").stream().anyMatch(v -> id.equals(v.getId())));
        // the server leaves it out of her feed from now on
        String feed = System.getProperty("vmlite.server") + "/v1/lite/status?uid=1001&ticket=ticket-1001";
        // Polled because the report is sent in the background. The feed's "data" field is an
        // AES-encrypted string; once decrypted, it is searched for the disliked id's JSON pair.
        until("the report", () -> {
            try (InputStream in = new URL(feed).openStream()) {
                String data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("data");
                return !AesCipher.decrypt(data).contains("\"id\":\"" + id + "\"");
            } catch (Exception e) {
                // A failed request or parse fails the test at once with its cause attached.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void homeFeedScrolledToItsEndAddsNoVideoTwice() {
        // The recorder follows the "UGCVideoStatus" feed; its heard list collects what the feed
        // reported, including "error".
        FeedRecorder feed = new FeedRecorder("UGCVideoStatus");
        RecyclerView cards = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rv_ugc_videos);
        until("the end of the feed", () -> {
            // Each poll scrolls 4000 px further, which triggers the next page; the wait ends when
            // the feed reports "error" because no more pages are left.
            cards.scrollBy(0, 4000);
            return feed.heard.contains("error");
        });
        List<String> ids = FeedCache.getInstance().getItems("UGCVideoStatus").stream().map(UGCVideo::getId).collect(Collectors.toList());
        assertEquals("both pages", 12, ids.size());
        // The set's size equals the list's size only if no id repeats: 12 ids, 12 distinct ones.
        assertEquals(ids.size(), new HashSet<>(ids).size());
    }

    /** The first card of the home feed, under the status savers' banner once the config shows it. */
    private static WaStatusFeedCard firstCard(RecyclerView cards) {
        // Only rows 0 and 1 are checked, because a banner may take row 0 and push the first card
        // to row 1.
        for (int i = 0; i < 2; i++) {
            // A card with no video bound yet does not count.
            if (row(cards, i) instanceof WaStatusFeedCard && ((WaStatusFeedCard) row(cards, i)).getVideo() != null) {
                return (WaStatusFeedCard) row(cards, i);
            }
        }
        return null;
    }
}
