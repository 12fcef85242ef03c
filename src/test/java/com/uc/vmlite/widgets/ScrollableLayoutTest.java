/*
 * Builds the user page from a 200-pixel header and a 50-row list through UserMainView, then drives
 * it with synthetic touch streams and checks how each gesture is split between the
 * ScrollableLayout's own scroll offset and the list's scroll. setUp records every offset the page
 * reports to its listener and counts refresh requests, and the tests read these after each
 * gesture. Slow drags end by idling the main looper so posted layout and scroll work finishes
 * before any assertion. The fling test instead steps the clock and draws frame by frame, because
 * the scroll it checks goes on after the finger lifts.
 */
package com.uc.vmlite.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.ui.ugc.userinfo.UserMainView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The user page's body as UserMainView builds it: a header over a list inside a ScrollableLayout,
 * inside a PullRefreshLayout. A drag moves the header before the list, and a pull refreshes only
 * with both at their top.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollableLayoutTest {

    /**
     * Header height in pixels, which is also the largest scroll the tests expect from the
     * ScrollableLayout once the header is hidden.
     */
    private static final int HEADER = 200;

    private UserMainView page;
    private ScrollableLayout scrollLayout;
    private RecyclerView list;
    /**
     * Each scrollY passed to onScroll, in order; the drag test compares the last entry with the
     * layout's current scroll.
     */
    private final List<Integer> offsets = new ArrayList<>();
    /**
     * Counts onRefreshRequested calls, so a test can tell whether a pull reached the refresh.
     */
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout header = new LinearLayout(activity);
        // The header's only child is HEADER pixels tall, so the header itself measures HEADER.
        header.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEADER));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                // Rows are 60 px tall, and 50 rows give 3000 px, far taller than the page, so the
                // list still has room to scroll once the header is gone.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("video " + position);
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        // The header goes in as the pinned view and the list as the footer view; setUp later finds
        // the ScrollableLayout as the header's parent.
        UserMainView.HeaderViews views = new UserMainView.HeaderViews();
        views.pinnedView = header;
        views.footerView = list;
        page = new UserMainView(activity, views, new UserMainView.MainViewListener() {
            @Override public void onScroll(int scrollY, int maxY) { offsets.add(scrollY); }
            @Override public void onRefreshRequested() { refreshes++; }
            @Override public void onRecordRequested() { }
        });
        // The page gets the list through a lambda; the tests expect a drag that goes past the
        // hidden header to reach this list.
        page.setScrollableView(() -> list);
        activity.setContentView(page);
        // Runs the pending layout passes so the header has a parent and the page has a size before
        // the tests read them.
        idle();
        // The cast fails if UserMainView does not put the header directly inside a
        // ScrollableLayout.
        scrollLayout = (ScrollableLayout) header.getParent();
    }

    @Test
    public void dragUpHidesTheHeaderFirstThenScrollsTheList() {
        // A 120 px upward drag is less than the 200 px header, so all of it should go to the
        // header.
        drag(-120);
        // The lower bound allows up to 30 px of the drag to be lost to touch slop before scrolling
        // starts.
        assertTrue("the header follows the finger, less the touch slop",
                scrollLayout.getScrollY() > 90 && scrollLayout.getScrollY() <= 120);
        // canScrollVertically(-1) is false while the list is still at its top, so it has not moved
        // yet.
        assertFalse("the list waits for the header", list.canScrollVertically(-1));
        assertEquals(scrollLayout.getScrollY(), (int) offsets.get(offsets.size() - 1));

        // The header has at most about 110 px left to hide, so most of these 300 px should go on
        // to the list.
        drag(-300);
        assertEquals("the header stops when hidden", HEADER, scrollLayout.getScrollY());
        assertTrue(scrollLayout.isHeaderHidden());
        assertTrue("the rest of the drag scrolls the list", list.canScrollVertically(-1));
    }

    @Test
    public void dragDownBringsTheListTopBackBeforeTheHeaderAndOnlyThenRefreshes() {
        // Hides the whole header and scrolls the list by most of the remaining 300 px.
        drag(-500);
        // 100 px down is less than the list's offset, so only the list moves and the header stays
        // fully hidden.
        drag(100);
        assertEquals("the list scrolls back first", HEADER, scrollLayout.getScrollY());
        assertEquals(0, refreshes);

        // The list needs only part of these 400 px to get back to its top.
        drag(400);
        assertFalse(list.canScrollVertically(-1));
        drag(400);
        assertEquals(0, scrollLayout.getScrollY());
        // The drag that brought the header back must not also count as a pull to refresh.
        assertEquals("no refresh while the header came back", 0, refreshes);

        // With the header and the list both at their tops, a further pull gives exactly one
        // refresh.
        drag(400);
        assertEquals(1, refreshes);
    }

    @Test
    public void flingUpPassesWhatIsLeftOnceTheHeaderIsHiddenToTheList() {
        long time = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f;
        float y = page.getHeight() - 20;
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            // Five moves of 20 px, 10 ms apart, cover 100 px in 50 ms, fast enough to leave a
            // fling velocity when the finger lifts.
            page.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 20, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, y - 100, 0));
        // The host draws no frames, so the test draws them as the display would.
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give the fling about a second to settle.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            page.draw(canvas);
        }
        // The finger moved only 100 px, yet the header ends fully hidden, so the fling carried the
        // rest.
        assertEquals(HEADER, scrollLayout.getScrollY());
        assertTrue(list.canScrollVertically(-1));
    }

    /** A slow finger drag in the middle of the page, down by dy pixels (up when negative). */
    private void drag(float dy) {
        long time = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f;
        // Up drags start 20 px above the bottom edge, and down drags start at y 260, just below
        // the 200 px header when it is shown.
        float y = dy < 0 ? page.getHeight() - 20 : 260;
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty steps 50 ms apart each move dy/20, so for example dy -120 moves 6 px per step
        // over one second.
        for (int step = 1; step <= 20; step++) {
            page.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 50, MotionEvent.ACTION_MOVE, x, y + dy * step / 20, 0));
        }
        // The finger lifts 500 ms after the last move without moving further, so the drag should
        // leave no fling behind.
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
