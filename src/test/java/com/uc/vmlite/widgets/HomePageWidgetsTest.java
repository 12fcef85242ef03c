/*
 * Builds MainActivity and checks the home page's PagerSlidingTab against its ViewPager, then the
 * unread badge. setUp idles the main looper after setup, then takes the tab view's first child as
 * the strip that holds one TextView per page. The tab test moves the selection both ways, by
 * clicking a tab and by setting the pager, and after each move checks that just that tab is
 * selected, that its color differs and that FeedConfig records the index. The badge test drives
 * MainPageLayout.showUnreadCount through a small, a large and a zero count.
 */
package com.uc.vmlite.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.MainActivity;
import com.ucweb.elverix.feed.FeedConfig;
import com.ucweb.elverix.feed.MainPageLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page's tab strip over its three feed pages and its unread badge, as MainActivity
 * builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageWidgetsTest {

    private MainActivity activity;
    private PagerSlidingTab tabs;
    private ViewPager pager;
    private ViewGroup strip;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        tabs = activity.findViewById(R.id.tabs_home);
        pager = activity.findViewById(R.id.vp_home);
        strip = (ViewGroup) tabs.getChildAt(0);
    }

    @Test
    public void tabsTitleThePagesAndFollowThePagerBothWays() {
        assertEquals(3, strip.getChildCount());
        assertEquals("Following", title(0));
        assertEquals("For you", title(1));
        assertEquals("Show", title(2));
        assertSelected(pager.getCurrentItem());

        // Clicking a tab must move the pager; the idle lets the page change reach FeedConfig
        // before it is read.
        strip.getChildAt(2).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertSelected(2);
        assertEquals("the home page hears of the new page", 2, FeedConfig.getInstance().getLastTabIndex());

        // false turns off smooth scrolling, so the page changes at once instead of over an
        // animation.
        pager.setCurrentItem(0, false);
        idle();
        assertSelected(0);
        assertEquals(0, FeedConfig.getInstance().getLastTabIndex());
    }

    @Test
    public void unreadBadgeShowsTheCountAsADotOrAPillAndHidesAtZero() {
        MainPageLayout home = activity.findViewById(R.id.flyt_main_content);
        RedView badge = activity.findViewById(R.id.drawer_redview_count);

        home.showUnreadCount(7);
        assertTrue(badge.getVisibility() == View.VISIBLE);
        assertEquals("7", badge.getText().toString());
        // 7 shows as itself on an oval background; 120 is capped to 99+ and gets a rectangle
        // padded wider than it is high.
        assertEquals(GradientDrawable.OVAL, ((GradientDrawable) badge.getBackground()).getShape());

        home.showUnreadCount(120);
        assertEquals("99+", badge.getText().toString());
        assertEquals(GradientDrawable.RECTANGLE, ((GradientDrawable) badge.getBackground()).getShape());
        assertTrue("wider than high", badge.getPaddingLeft() > badge.getPaddingTop());

        // Zero hides the badge rather than showing 0.
        home.showUnreadCount(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    private void assertSelected(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            assertEquals("tab " + i, i == position, strip.getChildAt(i).isSelected());
        }
        // Compares with the next tab, wrapping 2 to 0 with modulo 3, so an unselected neighbour
        // gives the baseline color.
        assertTrue("the selected title stands out", ((TextView) strip.getChildAt(position)).getCurrentTextColor()
                != ((TextView) strip.getChildAt((position + 1) % 3)).getCurrentTextColor());
    }

    private String title(int position) {
        return ((TextView) strip.getChildAt(position)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
