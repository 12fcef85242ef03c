/*
 * Hosts a NoticeCommonView of the follow kind in a plain activity and checks how its title bar,
 * status view, pull-to-refresh layout and list work together. Each of the five event callbacks the
 * screen makes is recorded as a word in calls, so tests assert which fired and how often; calls is
 * cleared after setup because the empty list already asks for more. messages() builds notices with
 * one user each, named user0, user1 and onward, so row order can be read back from the names.
 * drag() feeds a ten-step downward gesture to the refresh layout, and idle() runs pending
 * main-looper work before checks.
 */
package com.uc.vmlite.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.ui.me.notice.NoticeCommonView;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list widgets as the notice screen joins them: its title bar, status view, pull-to-refresh
 * layout and recycler view with the follower adapter and its loading footer.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeListWidgetsTest {

    private Activity activity;
    private NoticeCommonView screen;
    /**
     * Ordered record of callbacks; the four scroll callbacks add nothing, so only the five named
     * events appear here.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new NoticeCommonView(activity, "follow");
        activity.setContentView(screen);
        screen.setCallBack(new NoticeCommonView.NoticeCallback() {
            @Override public void onRefreshRequested() { calls.add("refresh"); }
            @Override public void onRetry() { calls.add("retry"); }
            @Override public void onBackClicked() { calls.add("back"); }
            @Override public void onLoadMore() { calls.add("more"); }
            @Override public void onBottomReached() { calls.add("bottom"); }
            @Override public void onScrollStateChanged(RecyclerView view, int state) { }
            @Override public void onScrolled(RecyclerView view, int dx, int dy) { }
            @Override public void onScrollUp(RecyclerView view, int dy) { }
            @Override public void onScrollDown(RecyclerView view, int dy) { }
        });
        idle();
        calls.clear(); // an empty list already stands at its end and asks for more
    }

    @Test
    public void titleBarShowsTheNoticeTitleAndHandsOnTheBackTap() {
        VMTitleBar titleBar = screen.findViewById(R.id.title_bar);
        TextView title = titleBar.findViewById(R.id.title_tv);
        assertEquals(activity.getString(R.string.notice_common_title_follow), title.getText().toString());
        assertTrue(title.isShown());
        // The title bar's first child is used as the back button; its click must call
        // onBackClicked and nothing else.
        titleBar.getChildAt(0).performClick();
        assertEquals(Collections.singletonList("back"), calls);
    }

    @Test
    public void statusViewShowsOneStateAtATimeAndItsRetryReachesTheScreen() {
        View list = screen.findViewById(R.id.rv_ugc_videos);
        assertTrue(list.isShown());

        // An empty page hides the list and shows the empty image; showEmptyState then swaps that
        // image for the error view, whose retry tap must call onRetry once.
        screen.showMessages(new ArrayList<>());
        idle();
        assertFalse(list.isShown());
        assertTrue(screen.findViewById(R.id.img_empty).isShown());

        screen.showEmptyState();
        idle();
        assertFalse(screen.findViewById(R.id.img_empty).isShown());
        // The error view is taken as the parent of img_error so its tv_retry child can be found.
        View error = (View) screen.findViewById(R.id.img_error).getParent();
        assertTrue(error.isShown());
        error.findViewById(R.id.tv_retry).performClick();
        assertEquals(Collections.singletonList("retry"), calls);

        // A non-empty page brings the list back and hides the error view.
        screen.showMessages(messages(0, 2));
        idle();
        assertTrue(list.isShown());
        assertFalse(screen.findViewById(R.id.img_error).isShown());
    }

    @Test
    public void rowsShowTheMessagesInOrderAboveTheHiddenLoadingFooter() {
        screen.showMessages(messages(0, 2));
        screen.appendMessages(messages(2, 1));
        idle();
        RecyclerView list = screen.findViewById(R.id.rv_ugc_videos);
        // The adapter counts the loading footer as an item, so 2 + 1 messages give 4 items and 4
        // child rows.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_notice_item_follower_name);
            assertEquals("user" + i, name.getText().toString());
        }
        View footer = list.getChildAt(3);
        // Before hideLoading the footer row exists and holds loading_view but is GONE.
        assertEquals(View.GONE, footer.getVisibility());
        assertNotNull(footer.findViewById(R.id.loading_view));

        screen.hideLoading(); // the screen's name for showing the paging footer
        idle();
        assertEquals(View.VISIBLE, list.getChildAt(3).getVisibility());
    }

    @Test
    public void firstPageShowsFromItsTopAndLoadMoreIsAskedOnceForEachListSizeNearItsEnd() {
        screen.showMessages(messages(0, 30));
        idle();
        RecyclerViewWithHeaderAndFooter list = screen.findViewById(R.id.rv_ugc_videos);
        assertEquals("user0", ((TextView) list.getChildAt(0).findViewById(R.id.tv_notice_item_follower_name)).getText().toString());
        assertFalse("far from the end", calls.contains("more"));

        // Scrolling far past the end must bring one onLoadMore and onBottomReached; going back and
        // forth by 30 pixels at the same list size must not ask again.
        list.scrollBy(0, 100000);
        idle();
        assertEquals(1, Collections.frequency(calls, "more"));
        assertTrue(calls.contains("bottom"));
        list.scrollBy(0, -30);
        list.scrollBy(0, 30);
        idle();
        assertEquals("the same list size asks once", 1, Collections.frequency(calls, "more"));

        // Appending 10 grows the list to 40, a new size, so reaching the end again asks a second
        // time.
        screen.appendMessages(messages(30, 10));
        idle();
        list.scrollBy(0, 100000);
        idle();
        assertEquals(2, Collections.frequency(calls, "more"));
    }

    @Test
    public void pullingDownPastTheTriggerRefreshesAndTheNewPageReplacesTheList() {
        screen.showMessages(messages(0, 3));
        idle();
        calls.clear();
        PullRefreshLayout refresh = screen.findViewById(R.id.pullRefreshLayout);

        // A 30-pixel pull must not refresh; a 400-pixel pull must start exactly one refresh.
        drag(refresh, 30);
        assertFalse("a short pull springs back", refresh.isRefreshing());
        assertFalse(calls.contains("refresh"));

        drag(refresh, 400);
        assertTrue(refresh.isRefreshing());
        assertEquals(1, Collections.frequency(calls, "refresh"));

        // onRefreshSuccess replaces the list instead of appending: two new messages plus the
        // footer give 3 items, with user10 first.
        screen.onRefreshSuccess(messages(10, 2));
        idle();
        assertFalse(refresh.isRefreshing());
        RecyclerView list = screen.findViewById(R.id.rv_ugc_videos);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("user10", ((TextView) list.getChildAt(0).findViewById(R.id.tv_notice_item_follower_name)).getText().toString());
    }

    @Test
    public void pullDoesNotStartWhileTheListIsScrolledDownOrDuringARefresh() {
        screen.showMessages(messages(0, 30));
        idle();
        PullRefreshLayout refresh = screen.findViewById(R.id.pullRefreshLayout);
        RecyclerView list = screen.findViewById(R.id.rv_ugc_videos);
        // With the list scrolled 300 pixels down, a 400-pixel drag must not start a refresh.
        list.scrollBy(0, 300);
        idle();
        drag(refresh, 400);
        assertFalse(refresh.isRefreshing());
        assertFalse(calls.contains("refresh"));

        list.scrollToPosition(0);
        idle();
        // Refreshing is set by hand, so the drag during it must not call onRefreshRequested; after
        // setRefreshing(false) the same drag calls it once.
        refresh.setRefreshing(true);
        drag(refresh, 400);
        assertFalse("no second refresh while one runs", calls.contains("refresh"));
        refresh.setRefreshing(false);
        assertFalse(refresh.isRefreshing());
        drag(refresh, 400);
        assertEquals(1, Collections.frequency(calls, "refresh"));
    }

    /** A finger put down near the top of the view and moved straight down by distance pixels. */
    private static void drag(View view, float distance) {
        long down = SystemClock.uptimeMillis();
        // x is the view's horizontal middle; y starts 20 pixels below its top.
        float x = view.getWidth() / 2f;
        float y = 20;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, 16 ms apart, each a tenth of the distance further; for distance 400 y
            // goes from 60 to 420, a steady pull rather than one jump.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x, y + distance * step / 10, 0));
        }
        // Lifting at the full distance ends the gesture; the idle lets the layout spring back or
        // start refreshing before the caller checks.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y + distance, 0));
        idle();
    }

    private static List<NoticeMsg> messages(int first, int count) {
        List<NoticeMsg> list = new ArrayList<>();
        for (int i = first; i < first + count; i++) {
            NoticeMsg msg = new NoticeMsg();
            // One user per notice, whose name is user plus the index, the text shown in the row's
            // follower name view.
            msg.setUser(Collections.singletonList(new User("u" + i, "", "user" + i, "", "", "", "")));
            // Create times are consecutive epoch seconds, one per message.
            msg.setCTime(String.valueOf(1700000000L + i));
            list.add(msg);
        }
        return list;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
