/*
 * Exercises the home screen's following tab, opened through FeedListViewTest.openHome with tab 0,
 * against a server that LooperWait starts for the class. A test signs in by writing a uid and
 * ticket into AppConfig before launch, and signOut clears them around every test. The signed-in
 * test reads the tab's videos from FeedCache under "UGCVideoFollow" and follows a tap into the
 * detail page through FeedListViewTest.openedDetail. The signed-out test walks through the empty
 * view and the last login button, then the entry that moves the home ViewPager to page 1.
 */
package com.uc.vmlite.feed.follow;

import static com.uc.vmlite.ui.me.MeSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.feed.FeedListViewTest;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's following tab (FollowListView, FollowPresenter, UgcVideoFollowLoader): the
 * videos of the people followed, and what it shows when there are none.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /** AppConfig outlives a test, as no process would: each test starts and ends signed out. */
    @Before
    @After
    public void signOut() {
        LoginHelper.clearUser();
    }

    private static FollowListView followTab(ActivityController<MainActivity> home) {
        return find(home.get().getWindow().getDecorView(), FollowListView.class);
    }

    private static String message(FollowListView tab) {
        // Called only after a wait has brought up the empty view; it casts tv_message to TextView.
        return ((TextView) tab.findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void signedInItShowsTheVideosOfThePeopleFollowedOnly() {
        // Account 1003, stored the way a finished login stores it: a uid plus "ticket-" followed
        // by that uid.
        AppConfig.setConfig("uid", "1003");
        AppConfig.setConfig("ticket", "ticket-1003");
        ActivityController<MainActivity> home = FeedListViewTest.openHome(0);
        FollowListView tab = followTab(home);
        RecyclerView grid = tab.findViewById(R.id.rv_ugc_videos);

        // Waits for exactly three videos; the later checks, including the detail list size, rely
        // on that count.
        LooperWait.until("the followed videos", () -> tab.getShowDataCount() == 3);
        List<String> uploaders = new ArrayList<>();
        for (UGCVideo video : FeedCache.getInstance().getItems("UGCVideoFollow")) {
            uploaders.add(video.getUploaderUid());
        }
        // All three come from uploader 1001, not from the signed-in 1003 or anyone else: only
        // followed people's videos appear.
        assertEquals("[1001, 1001, 1001]", uploaders.toString());
        assertTrue(grid.getChildCount() > 0);
        // When there is data the message view may not be inflated at all, so either absent or
        // hidden passes.
        assertTrue(tab.findViewById(R.id.tv_message) == null || !tab.findViewById(R.id.tv_message).isShown());

        // a tap opens the video's detail page, with the tab's videos to swipe through
        UGCVideo tapped = ((FollowVideoViewHolder) grid.getChildViewHolder(grid.getChildAt(0))).getVideo();
        grid.getChildAt(0).performClick();
        ActivityController<VideoDetailActivity> detail = FeedListViewTest.openedDetail();
        DataSource<UGCVideo> list = detail.get().getDetailList();
        assertEquals(tapped.getId(), list.getItem(list.getPosition()).getId());
        // 3 matches the tab's own count, so the detail list is the following tab's videos, not the
        // main feed.
        assertEquals(3, list.getSize());
        detail.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void signedOutItOffersALoginAndAfterItAWayToFindPeopleToFollow() {
        ActivityController<MainActivity> home = FeedListViewTest.openHome(0);
        FollowListView tab = followTab(home);
        LooperWait.until("the empty view", () -> tab.findViewById(R.id.tv_message) != null
                && tab.findViewById(R.id.tv_message).isShown());
        // Signed out, the tab shows the logout-empty text, hides the retry button and shows the
        // login buttons.
        assertEquals(home.get().getString(R.string.ugc_me_follow_video_logout_empty), message(tab));
        assertFalse(tab.findViewById(R.id.tv_retry).isShown());
        LinearLayout logins = tab.findViewById(R.id.login_btn_container);
        assertTrue(logins.isShown());

        // a guest account follows no one yet
        logins.getChildAt(logins.getChildCount() - 1).performClick();
        // Two separate waits: first the login being recorded, then the tab redrawing into its
        // signed-in empty state.
        LooperWait.until("the login", LoginHelper::isLoggedIn);
        LooperWait.until("the signed-in empty view", () -> tab.findViewById(R.id.tv_retry).isShown());
        assertEquals(home.get().getString(R.string.ugc_me_video_follow_empty), message(tab));
        // After the login the buttons hide and the tab has no videos, since a new guest follows no
        // one.
        assertFalse(logins.isShown());
        assertEquals(0, tab.getShowDataCount());

        TextView retry = tab.findViewById(R.id.tv_retry);
        // The same tv_retry button now carries the find-people label, and a click moves the home
        // ViewPager from the following tab to page 1.
        assertEquals(home.get().getString(R.string.ugc_me_video_follow_empty_entry), retry.getText().toString());
        retry.performClick();
        LooperWait.until("the next tab", () -> ((ViewPager) home.get().findViewById(R.id.vp_home)).getCurrentItem() == 1);
        home.pause().stop().destroy();
    }
}
