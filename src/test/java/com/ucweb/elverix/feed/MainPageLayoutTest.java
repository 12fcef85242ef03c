/*
 * Starts MainActivity with the saved tab set to 0 and the status red point already marked as
 * shown, then checks the home ViewPager. It expects three pages, with the follow list visible and
 * the feed list GONE until tab 2 is chosen. page() looks pages up by type, not by position.
 */
package com.ucweb.elverix.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.feed.FeedListView;
import com.uc.vmlite.feed.follow.FollowListView;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPageLayoutTest {
    @Test
    public void homeOpensOnTheSavedPageAndShowsAPageWhenChosen() {
        // a later launch: the first one opens on the status page once
        WhatsAppHelper.markStatusRedPointShown();
        // The home page should open on tab 0, the saved one.
        FeedConfig.getInstance().setLastTabIndex(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.vp_home);
        MainPageLayout home = activity.findViewById(R.id.flyt_main_content);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(pager, FollowListView.class).getVisibility());
        // The feed list stays GONE while it is not the chosen tab.
        assertEquals(View.GONE, page(pager, FeedListView.class).getVisibility());

        home.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing tab 2 makes "UGCVideoFeed" the current scene.
        assertEquals("UGCVideoFeed", home.getCurrentScene());
        assertEquals(View.VISIBLE, page(pager, FeedListView.class).getVisibility());
    }

    private static View page(ViewPager pager, Class<?> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        // A missing page fails the test with the type's name rather than a null pointer.
        throw new AssertionError("no " + type.getSimpleName() + " in the pager");
    }
}
