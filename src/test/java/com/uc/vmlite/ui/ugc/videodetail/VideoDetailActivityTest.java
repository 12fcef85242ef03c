/*
 * Each test opens the detail page the way one of the app's entry points does: a notice by id, a
 * push by id and type, a routed list with its own data source, or a tap on a saved status. It then
 * drives the page with taps, drags and key events and checks what the page shows. Where a change
 * must be stored, it also asks the server through fetch and polls until the answer agrees. State
 * kept in statics, such as the signed-in user, config values and server switches, is set per test
 * and restored in finally blocks where the shared reset would not reach it.
 */
package com.uc.vmlite.ui.ugc.videodetail;

import static com.uc.vmlite.ui.me.MeSupport.find;
import static com.uc.vmlite.ui.me.MeSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.download.DownloadTestSupport;
import com.uc.vmlite.entity.event.UGCVideoLikeEvent;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.whatsapp.WAStatusListActivity;
import com.uc.vmlite.ui.ugc.topic.UGCWebViewActivity;
import com.uc.vmlite.ui.ugc.videodetail.content.stable.comment.CommentTreeContent;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.PooledDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;
import com.uc.vmlite.utils.SwitchConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** The video detail page, opened as notices and pushes open it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest extends DetailPages {
    @Test
    public void noticeOpensTheVideoWithItsCounts() {
        // a video that the server doesn't know opens nothing, nor does a call that names no refer
        someScreenOnTop();
        // None of these three launches may start a page. follow takes the first detail intent it
        // finds in the queue, so if any of them had started one, the assertion on item 0 below
        // would see its id instead of 3002.
        VideoDetailLauncher.launchById("9999", "notice");
        VideoDetailLauncher.launchWithPush("9999", "push", "img");
        VideoDetailLauncher.launchById("3001", "");
        // open calls someScreenOnTop again, so the second activity on top is harmless; only
        // started intents matter here.
        VideoDetailActivity page = open("3002");

        assertEquals("3002", page.getDetailList().getItem(0).getId());
        assertEquals("1", text(page.getWindow().getDecorView(), R.id.detail_content_like_num));
        assertEquals("1", text(page.getWindow().getDecorView(), R.id.detail_content_comment_num));
        assertEquals("12", text(page.getWindow().getDecorView(), R.id.detail_content_whatsapp_share_text));
        assertEquals(View.VISIBLE, page.findViewById(R.id.detail_content_author_follow).getVisibility());
        // follow consumed the 3002 intent, so a null here proves that nothing else, such as a
        // second detail page or another screen, was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a tap pauses the video and shows the play button; the next tap plays on
        assertEquals(View.GONE, playButton(page).getVisibility());
        // tap waits 500 ms after the last touch so the page can tell a single tap from a double
        // tap before the play button is checked.
        tap(page, 1);
        assertEquals(View.VISIBLE, playButton(page).getVisibility());
        tap(page, 1);
        assertEquals(View.GONE, playButton(page).getVisibility());
    }

    @Test
    public void likeAndFollowReachTheServer() {
        signIn("1003");
        VideoDetailActivity page = open("3002");
        View root = page.getWindow().getDecorView();

        click(root, R.id.detail_content_like_btn);
        assertEquals("2", text(root, R.id.detail_content_like_num));
        assertTrue(((CompoundButton) page.findViewById(R.id.detail_content_like_btn)).isChecked());
        // The like must reach the server, not just the label. fetch is repeated on every poll
        // because the request finishes after the label has already changed.
        LooperWait.until("the like", () -> fetch("3002").isLiked());

        click(root, R.id.detail_content_author_follow);
        LooperWait.until("the follow", () -> fetch("3002").getFollowFlag() == 1);
        // The follow is confirmed on the server first, then the page is given time before its
        // follow button is expected to be gone.
        idle(2000);
        assertEquals(View.GONE, page.findViewById(R.id.detail_content_author_follow).getVisibility());

        click(root, R.id.detail_content_like_btn);
        assertEquals("1", text(root, R.id.detail_content_like_num));
        LooperWait.until("the like taken back", () -> !fetch("3002").isLiked());
        assertEquals("1", fetch("3002").getLikeCount());

        // a double tap on the video likes it too, and tells the app of a like
        EventBus.getDefault().register(this);
        // The subscriber is registered only around the double tap, so the like and unlike events
        // from the button clicks above are not recorded.
        tap(page, 2);
        EventBus.getDefault().unregister(this);
        // A single true means the double tap sent exactly one like event, and that the video
        // inside it was already marked liked. A second tap that toggled the like back off would
        // add a false or a second entry.
        assertEquals(Arrays.asList(true), likes);
        assertEquals("2", text(root, R.id.detail_content_like_num));
        LooperWait.until("the like", () -> fetch("3002").isLiked());
    }

    /**
     * Filled by onLike while this test object is registered on the default EventBus.
     */
    private final List<Boolean> likes = new ArrayList<>();

    @Subscribe
    public void onLike(UGCVideoLikeEvent event) {
        // Records true only when the event is a like and the video it carries is liked too, so an
        // unlike or a mismatched video records false.
        likes.add(event.mIsLike && event.mUGCVideo.isLiked());
    }

    @Test
    public void signedOutLikeAndFollowSignInAsAGuestAndCarryOn() {
        VideoDetailActivity page = open("3002");
        View root = page.getWindow().getDecorView();

        click(root, R.id.detail_content_like_btn);
        // No signIn is called, so the like must first sign in a guest. The like is then checked on
        // the server under that guest.
        LooperWait.until("the guest", LoginHelper::isLoggedIn);
        LooperWait.until("the guest's like", () -> fetch("3002").isLiked());
        assertEquals("2", text(root, R.id.detail_content_like_num));

        click(root, R.id.detail_content_author_follow);
        LooperWait.until("the guest's follow", () -> fetch("3002").getFollowFlag() == 1);
    }

    /**
     * A full key press, down then up, with time for the page to react. The page tests below rely
     * on each press closing one layer at a time.
     */
    private static void pressBack(VideoDetailActivity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    @Test
    public void backClosesTheCommentsBeforeThePage() {
        signIn("1004");
        VideoDetailActivity page = open("3001");
        click(page.getWindow().getDecorView(), R.id.detail_content_comment_layout);
        View comments = commentPanel(page, "Comments 3");
        assertEquals(View.VISIBLE, comments.getVisibility());
        click(page.getWindow().getDecorView(), R.id.detail_publish_emoji);
        GridView emojis = find(page.getWindow().getDecorView(), GridView.class);
        assertTrue(emojis.isShown());

        // Back closes the innermost layer first: the emoji grid hides while the comment panel
        // stays, the next press hides the panel, and only the third finishes the page.
        pressBack(page);
        assertFalse(emojis.isShown());
        assertEquals(View.VISIBLE, comments.getVisibility());
        pressBack(page);
        assertEquals(View.GONE, comments.getVisibility());
        assertFalse(page.isFinishing());
        pressBack(page);
        assertTrue(page.isFinishing());

        // A second page, opened after the first is finishing, checks that the title bar's back
        // button finishes the page on its own.
        VideoDetailActivity other = open("3002");
        click(other.getWindow().getDecorView(), R.id.iv_detail_content_titlebar_back);
        assertTrue(other.isFinishing());
    }

    /** The comment panel, which must show this title. */
    static View commentPanel(VideoDetailActivity page, String title) {
        // Searches the whole window for the CommentTreeContent view. Its TextViews are collected
        // so a wrong title fails with every text the panel shows.
        View panel = find(page.getWindow().getDecorView(), CommentTreeContent.class);
        List<String> shown = new ArrayList<>();
        for (TextView text : texts(panel)) {
            shown.add(text.getText().toString());
        }
        // The title carries the comment count, so "Comments 3" also checks the count that video
        // 3001 has on the server.
        assertTrue(shown + " lacks " + title, shown.contains(title));
        return panel;
    }

    @Test
    public void aNearlySilentPhoneIsTurnedUpOnceWhenTheServerAsks() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume 1 stands for a nearly silent phone. Without the server switch, opening a page
        // must leave it there.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        open("3002");
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The switch is parsed into static config that freshProcess does not reset, so the finally
        // block below clears it for later tests.
        SwitchConfig.parseSwitches(new JSONObject("{\"switch\":{\"play_adjust_volume\":1}}"));
        try {
            open("3002");
            // The volume is raised to 30 percent of the maximum, truncated. If the maximum were
            // 15, this would be (int) 4.5, which is 4.
            assertEquals((int) (max * 0.3f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
            // Within the same test the raise has already happened, so a second page must leave the
            // volume at 1. freshProcess clears this once-only flag between tests.
            open("3001");
            assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        } finally {
            // Restores an empty switch set even when an assertion above fails.
            SwitchConfig.parseSwitches(new JSONObject("{\"switch\":{}}"));
        }
    }

    @Test
    public void pushOpensAListThatSwipesOnAndBarsFollowThePage() {
        VideoDetailActivity page = push("3002", "video");
        // The push feed loads after the page opens, so the next video is only known once the list
        // holds more than one item.
        LooperWait.until("the push feed", () -> page.getDetailList().getSize() > 1);
        UGCVideo next = page.getDetailList().getItem(1);
        assertEquals("12", text(shown(page), R.id.detail_content_whatsapp_share_text));

        // Dragging up from y 400 to 100 moves to the next video. The share count read from the
        // page now filling the screen proves that the bars belong to that page.
        drag(page, 160, 400, 160, 100);
        assertEquals(next.getShareNum(), text(shown(page), R.id.detail_content_whatsapp_share_text));
        click(shown(page), R.id.detail_content_comment_layout);
        // The panel title must use the comment count of the swiped-to video, not the first one.
        commentPanel(page, "Comments " + next.getCommentNum());

        // a left fling opens the profile of the author of the page shown
        pressBack(page);
        // Back first closes the comment panel (see backClosesTheCommentsBeforeThePage), so this
        // leftward drag reaches the pager. It must open the profile of the uploader of the video
        // now shown.
        drag(page, 300, 200, 100, 200);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(profile);
        assertEquals(next.getUploaderUid(), profile.getStringExtra("user_id"));
    }

    @Test
    public void aVideoSwipedBackToAfterItsScreenLockRanOutKeepsTheScreenOnAgain() {
        VideoDetailActivity page = push("3002", "video");
        LooperWait.until("the push feed", () -> page.getDetailList().getSize() > 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Idles long enough for the page to release its wake lock, which the next assertion
        // confirms.
        idle(151_000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        drag(page, 160, 400, 160, 100);
        // Swiping to the next video and back must take the wake lock again for the returning
        // video.
        drag(page, 160, 100, 160, 400);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aVideoPlayedOnAfterAPauseKeepsTheScreenOnAgain() {
        VideoDetailActivity page = open("3002");
        tap(page, 1);
        // Pausing releases the wake lock and playing on takes it again. Both changes are polled,
        // since they need not happen within the tap's idle time.
        LooperWait.until("the screen lock let go", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        tap(page, 1);
        LooperWait.until("the screen kept on", () -> ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void listOpenedAtAVideoStartsThereAndReportsThePagesBack() {
        // as the author's video grid opens it: its videos, the tapped one, and itself as listener
        List<UGCVideo> videos = Arrays.asList(fetch("3001"), fetch("3002"), fetch("3003"));
        List<String> pages = new ArrayList<>();
        someScreenOnTop();
        // The data source starts at index 1 of the three fetched videos, so 3002 (share count 12)
        // shows first. The listener records each page change as "from>to".
        Router.findRoute("/VideoDetail").withParams(RouteParams.create()
                .put("data_source", new PooledDataSource(listener -> 2, videos, 1))
                .put("page_listener", (PageChangeListener) (from, to) -> pages.add(from + ">" + to)))
                .withString("refer", "author_video_list").build().navigate();
        VideoDetailActivity page = follow();
        assertEquals("12", text(shown(page), R.id.detail_content_whatsapp_share_text));

        // From index 1, up goes to index 2 (3003, share 54), then down twice goes to 2, 1 and 0
        // (3001, share 31). Each move appears once in pages.
        drag(page, 160, 400, 160, 100);
        assertEquals("54", text(shown(page), R.id.detail_content_whatsapp_share_text));
        drag(page, 160, 100, 160, 400);
        drag(page, 160, 100, 160, 400);
        assertEquals("31", text(shown(page), R.id.detail_content_whatsapp_share_text));
        assertEquals(Arrays.asList("1>2", "2>1", "1>0"), pages);
    }

    @Test
    public void aListPageMadeAgainHoldsEachVideoOnceAndSwipesOn() {
        List<UGCVideo> videos = Arrays.asList(fetch("3001"), fetch("3002"), fetch("3003"));
        someScreenOnTop();
        Router.findRoute("/VideoDetail").withParams(RouteParams.create()
                .put("data_source", new PooledDataSource(listener -> 2, videos, 1)))
                .withString("refer", "author_video_list").build().navigate();
        follow();
        // turn recreates the page from its intent, so the list is rebuilt from the same data
        // source.
        VideoDetailActivity page = turn();
        // Three items after the rebuild means the recreated page did not add the pooled videos a
        // second time.
        assertEquals(3, page.getDetailList().getSize());
        assertEquals("12", text(shown(page), R.id.detail_content_whatsapp_share_text));
        drag(page, 160, 400, 160, 100);
        assertEquals("54", text(shown(page), R.id.detail_content_whatsapp_share_text));
    }

    @Test
    public void imagePostsSlideOnByThemselvesUnlessTheServerSaysNo() throws Exception {
        SwitchConfig.parseSwitches(new JSONObject("{\"switch\":{\"image_auto_play\":1}}"));
        try {
            VideoDetailActivity page = push("3002", "img");
            LooperWait.until("the push feed", () -> page.getDetailList().getSize() > 1);
            // the image post shown counts as a view of it on the server
            LooperWait.until("the image post's view", () -> "871".equals(fetch("3002").getViewNum()));
            // Six idle seconds give the auto-slide time to move to the second item of the push
            // feed. The share count then matches item 1.
            idle(6000);
            assertEquals(page.getDetailList().getItem(1).getShareNum(),
                    text(shown(page), R.id.detail_content_whatsapp_share_text));

            // the next start of the app, with the server's word not to slide
            AppConfig.setConfig("autoslide_status", "0");
            // Resets the statics as a new process would, while the autoslide_status config value
            // stays in effect. The next page must therefore stay on 3001 (share 31) after the same
            // wait.
            freshProcess();
            VideoDetailActivity still = push("3001", "img");
            LooperWait.until("the push feed", () -> still.getDetailList().getSize() > 1);
            idle(6000);
            assertEquals("31", text(shown(still), R.id.detail_content_whatsapp_share_text));
        } finally {
            // Resets the config value and the switch even when the test fails, since neither is
            // cleared by the shared reset.
            AppConfig.setConfig("autoslide_status", "-1");
            SwitchConfig.parseSwitches(new JSONObject("{\"switch\":{}}"));
        }
    }

    @Test
    public void saveDownloadsTheVideoAndTheButtonShowsItSaved() throws Exception {
        // An instance is needed to call DownloadTestSupport's freshProcess, so it is created as an
        // empty anonymous subclass.
        new DownloadTestSupport() {
        }.freshProcess();
        VideoDetailActivity page = open("3002");
        UGCVideo video = page.getDetailList().getItem(0);
        ImageView arrow = page.findViewById(R.id.ivDownlaodArrow);
        assertEquals(R.drawable.detail_download, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // with the server gone the save fails, says so and may be tried again
        int port = Uri.parse(System.getProperty("vmlite.server")).getPort();
        // The port is read before the server stops, so it can be restarted on the same port the
        // app is pointed at.
        StandInServer.stop();
        click(page.getWindow().getDecorView(), R.id.ll_download_layout);
        // Waits for the video's rank field to reach the value this test treats as the failed save.
        // The toast and the still-visible arrow are then checked.
        LooperWait.until("the failure", () -> video.rank == 3);
        assertEquals(page.getString(R.string.ugc_share_download_fail), AppTestSupport.toast());
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // With the server back, a second click must start the save again.
        StandInServer.start(port);

        click(page.getWindow().getDecorView(), R.id.ll_download_layout);
        LooperWait.until("the download", () -> video.rank == 4);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(R.drawable.detail_download_gray, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        // The download manager must hold a record for the video's download URL, and the arrow now
        // shows the gray drawable.
        assertNotNull(DownloadManager2.getInstance().getDownloadInfo(video.getDownloadUrl(), 4));

        // the page opened again knows the video is saved
        VideoDetailActivity again = open("3002");
        ImageView saved = again.findViewById(R.id.ivDownlaodArrow);
        // A freshly opened page must work out the saved state on its own. The drawable is polled
        // because it may change after the page opens.
        LooperWait.until("the saved state", () -> shadowOf(saved.getDrawable()).getCreatedFromResId() == R.drawable.detail_download_gray);
    }

    @Test
    public void whatsAppShareNeedsTheAppAndCountsTheShare() throws Exception {
        VideoDetailActivity page = open("3002");
        View root = page.getWindow().getDecorView();
        click(root, R.id.detail_content_whatsapp_layout);
        assertEquals(page.getString(R.string.share_not_install_whatsapp), AppTestSupport.toast());
        assertEquals("12", text(root, R.id.detail_content_whatsapp_share_text));

        ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        // Before this, no activity handles the send, so the first click only shows the
        // not-installed toast and leaves the count at 12. Registering a contact picker that
        // accepts plain-text ACTION_SEND makes the share possible.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(picker, text);
        // The count rises to 13 on the click itself, before the share intent is seen.
        click(root, R.id.detail_content_whatsapp_layout);
        assertEquals("13", text(root, R.id.detail_content_whatsapp_share_text));
        Intent[] sent = new Intent[1];
        LooperWait.until("the share", () -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The started intent may be a chooser that wraps the real share in EXTRA_INTENT. It is
        // unwrapped before the package and text are checked.
        Intent share = sent[0].hasExtra(Intent.EXTRA_INTENT) ? sent[0].getParcelableExtra(Intent.EXTRA_INTENT) : sent[0];
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Masala dosa"));
    }

    @Test
    public void dislikeFromTheMoreMenuHidesTheVideo() {
        signIn("1003");
        VideoDetailActivity page = open("3002");
        // a long press on the video opens the same menu as the more button
        longPress(page);
        // The long press opens a dialog, which is dismissed so that choose reads the menu opened
        // by the more button.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.dismiss();
        // Report must open the web page for this video, with its id at the end of the URL.
        choose(page, "Report");
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UGCWebViewActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("web_url"), report.getStringExtra("web_url").endsWith("?id=3002"));

        // Dislike shows a toast, and the server must then stop returning the video. fetch returns
        // null when the request fails.
        choose(page, "Dislike");
        assertEquals(page.getString(R.string.ugc_feed_dislike_toast), AppTestSupport.toast());
        // Polling fetch until null confirms that the dislike was stored under user 1003 signed in
        // above.
        LooperWait.until("the server to hide it", () -> fetch("3002") == null);
    }

    /** Opens the more menu of the page and picks an entry. */
    private static void choose(VideoDetailActivity page, String entry) {
        click(page.getWindow().getDecorView(), R.id.iv_detail_content_more);
        // Reads every TextView in the latest dialog. A missing entry fails with its name rather
        // than a null pointer.
        for (TextView item : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (item.getText().toString().equals(entry)) {
                item.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no " + entry + " in the menu");
    }

    @Test
    public void whatsAppStatusOpensWithItsOwnButtonsToSaveAndPost() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage must be mounted and readable, and the status folder must exist, before the list
        // activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        Activity list = Robolectric.buildActivity(WAStatusListActivity.class,
                new Intent().putExtra("refer", "whatsapp_status_main")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView1);
        // WhatsApp moves a finished status into its folder
        byte[] clip = DownloadTestSupport.sampleVideo();
        File written = new File(list.getCacheDir(), "clip.mp4");
        Files.write(written.toPath(), clip);
        // The clip is written elsewhere and then moved atomically, so the list only ever sees a
        // complete file.
        Files.move(written.toPath(), new File(statuses, "clip.mp4").toPath(), StandardCopyOption.ATOMIC_MOVE);
        LooperWait.until("the status", () -> rows.getAdapter().getItemCount() == 1);
        // Gives the list a size and lays it out so that a view holder exists for position 0 to be
        // clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoDetailActivity page = follow();
        View root = page.getWindow().getDecorView();
        // A status page has no like button.
        assertNull(page.findViewById(R.id.detail_content_like_btn));

        click(root, R.id.view_download_btn_container);
        assertEquals(page.getString(R.string.whatsapp_status_download_success), AppTestSupport.toast());
        // The saved copy is expected under Movies, with a name built from the absolute hash code
        // of the item's id, and it must hold exactly the clip's bytes.
        File saved = new File(Environment.getExternalStorageDirectory(), "Movies/ElveRixLite_wa_" + Math.abs(page.getDetailList().getItem(0).getId().hashCode()) + ".mp4");
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));

        // posting it as one's own video hands it to the upload and leaves the page
        signIn("1003");
        // Posting needs a signed-in user. The page must finish once it hands the clip on.
        click(root, R.id.view_post_btn_container);
        LooperWait.until("the page to close", page::isFinishing);
    }

    private static List<TextView> texts(View root) {
        return all(root, TextView.class);
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> all = new ArrayList<>();
        // A view that matches the type is returned without searching its children. Only
        // non-matching ViewGroups are descended into.
        if (type.isInstance(root)) {
            all.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return all;
    }

    /** The button that shows over a paused video. */
    private static ImageView playButton(VideoDetailActivity page) {
        for (ImageView image : all(shown(page), ImageView.class)) {
            // The play button is found by the drawable resource it was created from, and only
            // among the views of the page that fills the screen.
            if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.detail_play_icon) {
                return image;
            }
        }
        throw new AssertionError("no play button");
    }
}
