/*
 * Checks the user's own video grid and the tab bar above it, as UserVideosPresenter builds them
 * inside a BaseActivity. setUp signs in user "u1" through AppConfig, fills the feed cache with
 * seven videos under that user's key, creates and attaches the presenter's view, and then loads.
 * Each test reads child views only after the main looper has idled, so layout and click handling
 * have finished. logOut clears uid and ticket so later tests in the same process start signed out.
 */
package com.uc.vmlite.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.userinfo.videos.UserVideosPresenter;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user page's grid of the user's own videos, as UserVideosPresenter builds it from the cache: three columns of
 * video cells with thin gaps, the loading footer across the whole row, and a tap opening the video;
 * the tab bar over it switches to the liked videos.
 */
@RunWith(RobolectricTestRunner.class)
public class UserVideosWidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The signed-in uid equals the user id later given to the presenter, which is the case
        // this test treats as the user's own videos.
        AppConfig.setConfig("uid", "u1");
        AppConfig.setConfig("ticket", "t1");
        List<UGCVideo> videos = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            UGCVideo video = new UGCVideo();
            video.setId("v" + i);
            // Like counts run from 10 to 16, so the second cell must show "11".
            video.setLikeCount(String.valueOf(10 + i));
            videos.add(video);
        }
        // The cache key is "author_video_list" followed by the uid; the grid's contents come from
        // these items.
        FeedCache.getInstance().setItems("author_video_listu1", videos);
        FeedCache.getInstance().setOffset("author_video_listu1", 2);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        UserVideosPresenter presenter = new UserVideosPresenter(activity, "u1", "me", null);
        activity.setContentView(presenter.createView());
        // Loading runs after the view is attached, and the idle that follows runs any work that
        // load posts to the main looper.
        presenter.load();
        idle();
    }

    @After
    public void logOut() {
        AppConfig.setConfig("uid", "");
        AppConfig.setConfig("ticket", "");
    }

    @Test
    public void ownVideosFillThreeColumnsAboveAFullWidthFooterAndATapOpensTheVideo() {
        RecyclerViewWithHeaderAndFooter grid = activity.findViewById(R.id.rv_ugc_videos);
        assertTrue(grid.isShown());
        // Seven video cells plus the loading footer make eight children.
        assertEquals(8, grid.getChildCount());
        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        View fourth = grid.getChildAt(3);
        // Cells 0 and 2 share a top, so a row holds three cells, and cell 3 starting at cell 0's
        // left shows a new row.
        assertEquals(first.getTop(), third.getTop());
        assertEquals("a new row", first.getLeft(), fourth.getLeft());
        // Strictly greater, so there is a vertical gap between rows.
        assertTrue(fourth.getTop() > first.getBottom());
        assertTrue("thin gap between cells", grid.getChildAt(1).getLeft() > first.getRight());
        assertEquals("cells reach the edges", 0, first.getLeft());
        // The third cell's right edge is the grid's full width, so the rows have no outer margin.
        assertEquals(grid.getWidth(), third.getRight());
        assertEquals("11", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_video_like)).getText().toString());
        View footer = grid.getChildAt(7);
        // The footer must be wider than two cells plus their gaps, which a footer in a single
        // column would not be.
        assertTrue("the footer spans the row", footer.getWidth() > 2 * first.getWidth() + 2);
        // Cell 6 is the seventh video, alone on the third row, and the footer must sit below it.
        assertTrue(footer.getTop() >= grid.getChildAt(6).getBottom());

        grid.getChildAt(4).performClick();
        idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The opened detail page is told it came from "author_video_list" through its "refer"
        // extra.
        assertEquals("author_video_list", opened.getStringExtra("refer"));
    }

    @Test
    public void tabBarSwitchesBetweenTheVideosAndTheLikedVideos() {
        ViewGroup tabs = activity.findViewById(R.id.sl_tabs);
        ViewPager pager = activity.findViewById(R.id.sl_vp);
        assertTrue(tabs.isShown());
        // Exactly two tabs, and the first one starts selected.
        assertEquals(2, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        // Selection is checked on each tab's inner image and text views, not on the tab itself.
        assertTrue(tabs.getChildAt(1).findViewById(R.id.nav_item_img).isSelected());
        assertFalse(tabs.getChildAt(0).findViewById(R.id.nav_item_tv).isSelected());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
