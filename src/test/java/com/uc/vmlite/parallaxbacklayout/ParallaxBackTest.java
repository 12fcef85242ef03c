/*
 * Drives the swipe-back wrapper on a real activity under Robolectric. setUp builds the about page,
 * runs the work queued on the main looper, and then fetches the layout that wraps the page.
 * swipe() builds a slow drag and sends it to the decor view, so it passes through the layout's
 * touch handling the way a finger would. The tests check three things: a long swipe from the left
 * edge finishes the page, but only once the looper has had time to settle it. Swipes off the edge,
 * short ones and ones made after disabling leave the page alone. The home page is not wrapped, but
 * it is the page a later swipe uncovers.
 */
package com.uc.vmlite.parallaxbacklayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.parallaxbacklayout.widget.ParallaxBackLayout;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.me.AboutUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Swipe back on a page of the app: the application registers ParallaxHelper, which wraps every
 * @ParallaxBack activity's page in a ParallaxBackLayout.
 */
@RunWith(RobolectricTestRunner.class)
public class ParallaxBackTest {

    private AboutUsActivity page;
    private ParallaxBackLayout layout;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Runs the tasks queued on the main looper during setup before the wrapping layout is
        // looked up.
        idle();
        layout = ParallaxHelper.getParallaxBackLayout(page);
    }

    @Test
    public void swipingThePageRightFromTheLeftEdgeClosesIt() {
        assertNotNull("the page is wrapped", layout);
        View title = page.findViewById(R.id.title_bar);
        assertTrue(isInside(title, layout));

        // Starts at x=5, inside the left edge, and drags 60% of the width; on a 1080-pixel layout
        // the finger ends at 5 + 648 = 653.
        swipe(5, layout.getWidth() * 0.6f);
        assertFalse(page.isFinishing());
        // The page is not finishing yet when the finger lifts; it finishes only after 300 ms of
        // main-looper time.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(page.isFinishing());
    }

    @Test
    public void swipeAwayFromTheEdgeTooShortOrTurnedOffLeavesThePage() {
        View content = layout.getChildAt(0);
        // This swipe starts halfway across the page, so edge mode ignores it and the content is
        // never translated.
        swipe(layout.getWidth() / 2f, layout.getWidth() * 0.4f);
        assertEquals("edge mode starts at the edge only", 0f, content.getTranslationX(), 0f);

        // A 20% drag spread over about a second is neither far nor fast enough, so the content
        // returns to 0.
        swipe(5, layout.getWidth() * 0.2f);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse("a short slow swipe springs back", page.isFinishing());
        assertEquals(0f, content.getTranslationX(), 0f);

        // After disabling, the same 60% edge swipe that closed the page in the first test does
        // nothing.
        ParallaxHelper.disableParallaxBack(page);
        swipe(5, layout.getWidth() * 0.6f);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(page.isFinishing());
    }

    @Test
    public void theHomePageHasNoSwipeBack() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ParallaxHelper.getParallaxBackLayout(main));
        AboutUsActivity next = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // getPreviousActivity must name the activity built just before this one, here the home
        // page.
        assertSame("its swipe uncovers the page below", main, ParallaxHelper.getInstance().getPreviousActivity(next));
    }

    /** A slow finger drag from x (halfway down the page) to the right by distance pixels. */
    private void swipe(float x, float distance) {
        // Every event carries the same down time as its gesture start, and the moves are 100 ms
        // apart, so the whole drag lasts 1.1 s.
        long down = SystemClock.uptimeMillis();
        float y = layout.getHeight() / 2f;
        View target = page.getWindow().getDecorView();
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Uses ten equal steps: with x=5 and a distance of 600, the moves land at 65, 125 and so
        // on up to 605, and the up is also at 605.
        for (int step = 1; step <= 10; step++) {
            target.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE, x + distance * step / 10, y, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x + distance, y, 0));
    }

    /**
     * Climbs the parent chain until it leaves the view tree, where a parent is no longer a View,
     * and returns true if the ancestor is met on the way; the view itself does not count.
     */
    private static boolean isInside(View view, View ancestor) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
