/*
 * Drives the home screen's video tab under Robolectric against a local server that LooperWait
 * starts once for the class. Each test opens MainActivity through openHome and then polls with
 * LooperWait.until until the grid's LoadMoreAdapter holds the expected count. The first test
 * checks the two-page load, the FeedCache entries under "UGCVideoFeed" and what a relaunch shows
 * with the server stopped. The second checks the retry button after a failed first load. The third
 * checks that a tapped card reaches VideoDetailActivity, which openedDetail builds from the
 * recorded start intent. Every test that stops the server restarts it in a finally block, so a
 * failed assertion still leaves it running for the next test.
 */
package com.uc.vmlite.feed;

import static com.uc.vmlite.ui.me.MeSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc.base.LooperWait;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.vmlite.R;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.ucweb.elverix.feed.FeedConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * The home screen's video tab (FeedListView, FeedPresenter, UgcVideoFeedLoader, FeedCache) against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class; the tests that stop the server bring it back through this
        // same call.
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Runs after the last test, including one that restarted the server in its finally block.
        LooperWait.stopServer();
    }

    /** The home screen, opened on its video tab as a later launch does when that tab was left last. */
    public static ActivityController<MainActivity> openHome(int tab) {
        WhatsAppHelper.markStatusRedPointShown();
        // Both settings are made before setup(), which runs create, start and resume, so they are
        // already in place when the activity comes up. Callers pass 2 for the video tab and 0 for
        // the following tab.
        FeedConfig.getInstance().setLastTabIndex(tab);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The detail page that a tap asked for, created as the system creates it. */
    public static ActivityController<VideoDetailActivity> openedDetail() {
        // A one-element array, because the lambda can only capture effectively final locals and
        // still has to hand back the intent it found.
        Intent[] started = new Intent[1];
        LooperWait.until("the detail page", () -> {
            // Each poll pops one recorded start off Robolectric's queue, so starts of other
            // activities are consumed and dropped. Polling ends as soon as the detail intent turns
            // up.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && VideoDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // Building from the captured intent gives the detail page the extras that the tap put into
        // it.
        return Robolectric.buildActivity(VideoDetailActivity.class, started[0]).setup();
    }

    @Test
    public void theVideoTabShowsEveryVideoPageByPageAndTheLastOnesAgainWhenTheServerIsGone() throws Exception {
        ActivityController<MainActivity> home = openHome(2);
        FeedListView grid = find(home.get().getWindow().getDecorView(), FeedListView.class);
        // Waits for 12 items across both pages. The adapter null check covers the first polls,
        // before the grid has an adapter.
        LooperWait.until("both pages", () -> grid.getRecyclerView().getAdapter() != null
                && ((LoadMoreAdapter<?>) grid.getRecyclerView().getAdapter()).getDataCount() == 12);
        assertEquals(12, FeedCache.getInstance().getItems("UGCVideoFeed").size());
        assertEquals("3012", FeedCache.getInstance().getItems("UGCVideoFeed").get(0).getId());
        // Children exist only once the RecyclerView has laid out rows, so this checks that the
        // items are drawn and not just counted.
        assertTrue(grid.getRecyclerView().getChildCount() > 0);

        home.pause().stop().destroy();
        // the app's address stays on this machine, where nothing answers now
        StandInServer.stop();
        // The try/finally restarts the server even if an assertion fails, since @AfterClass and
        // the later tests expect it to be up.
        try {
            ActivityController<MainActivity> again = openHome(2);
            FeedListView shown = find(again.get().getWindow().getDecorView(), FeedListView.class);
            // With nothing answering, 8 of the 12 come back. The cache's first id moves from
            // "3012" to "3008", so the relaunch shows the last saved videos.
            LooperWait.until("the saved videos", () -> ((LoadMoreAdapter<?>) shown.getRecyclerView().getAdapter()).getDataCount() == 8);
            assertEquals("3008", FeedCache.getInstance().getItems("UGCVideoFeed").get(0).getId());
            again.pause().stop().destroy();
        } finally {
            LooperWait.startServer();
        }
    }

    @Test
    public void withTheServerDownAndNothingSavedTheTabOffersARetryThatLoadsTheVideos() throws Exception {
        // Stopped before the tab's first load, so that load fails.
        StandInServer.stop();
        // Declared outside the try so the click after the restart can use them. Each is assigned
        // exactly once, so the lambdas can still capture them.
        ActivityController<MainActivity> home;
        FeedListView tab;
        try {
            home = openHome(2);
            tab = find(home.get().getWindow().getDecorView(), FeedListView.class);
            // Waits for the retry button to be both inflated and visible; the null check covers
            // the polls before the error view exists.
            LooperWait.until("the error", () -> tab.findViewById(R.id.tv_retry) != null && tab.findViewById(R.id.tv_retry).isShown());
            assertEquals(0, ((LoadMoreAdapter<?>) tab.getRecyclerView().getAdapter()).getDataCount());
        } finally {
            // Restarted before the click, so the retry's request reaches a live server.
            LooperWait.startServer();
        }
        tab.findViewById(R.id.tv_retry).performClick();
        LooperWait.until("the videos", () -> ((LoadMoreAdapter<?>) tab.getRecyclerView().getAdapter()).getDataCount() > 0);
        // The retried load brings the same first page as a normal launch, headed by "3012".
        assertEquals("3012", FeedCache.getInstance().getItems("UGCVideoFeed").get(0).getId());
        home.pause().stop().destroy();
    }

    @Test
    public void tappingAVideoOpensTheDetailPageAtItWithTheWholeFeedToSwipeThrough() {
        ActivityController<MainActivity> home = openHome(2);
        RecyclerView grid = find(home.get().getWindow().getDecorView(), FeedListView.class).getRecyclerView();
        // Index 1 is tapped rather than 0, so the check shows that the detail page starts at the
        // tapped item and not at the feed's start.
        LooperWait.until("the videos", () -> grid.getChildCount() > 1);
        View card = grid.getChildAt(1);
        // Read from the holder before the click, to compare with where the detail page opens.
        UGCVideo tapped = ((FeedVideoViewHolder) grid.getChildViewHolder(card)).getFeedItem();
        card.performClick();

        ActivityController<VideoDetailActivity> detail = openedDetail();
        DataSource<UGCVideo> list = detail.get().getDetailList();
        assertEquals(tapped.getId(), list.getItem(list.getPosition()).getId());
        // Equal sizes mean the detail page holds the whole feed the grid had loaded, not just the
        // tapped video.
        assertEquals(((LoadMoreAdapter<?>) grid.getAdapter()).getDataCount(), list.getSize());
        // Torn down in reverse order of creation.
        detail.pause().stop().destroy();
        home.pause().stop().destroy();
    }
}
