/*
 * Builds a ChannelTabView by hand inside a bare activity, gives it the channel feed id, starts its
 * presenter and waits until the list shows a first page from the server that runs for the class.
 */
package com.uc.vmlite.ui.ugc.channel;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.channel.cards.VideoCoverHolder;
import com.uc.vmlite.widgets.PullRefreshLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A channel tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabViewTest {

    /**
     * One server serves every test of the class; it starts before the first and stops after the
     * last.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    @Test
    public void theFirstPageShowsInTheList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelTabView tab = new ChannelTabView(host) {
            {
                // As a layout inflates it: the refresh layout holding the list, then onFinishInflate.
                PullRefreshLayout refresh = new PullRefreshLayout(host);
                refresh.setId(R.id.pullRefreshLayout);
                RecyclerView list = new RecyclerView(host);
                list.setId(R.id.rv_ugc_videos);
                refresh.addView(list);
                addView(refresh);
                onFinishInflate();
            }
        };
        host.setContentView(tab);
        // The feed id is set before the presenter's onCreate and onStart, which are called by hand
        // in that order.
        tab.setFeedTabId("channel");
        tab.getPresenter().onCreate(null);
        tab.getPresenter().onStart();
        RecyclerView list = tab.findViewById(R.id.rv_ugc_videos);
        // The wait needs more than one child and a video cover card first, so a lone child or
        // another holder type at the top keeps it waiting.
        LooperWait.until("the first page", () -> list.getChildCount() > 1
                && list.getChildViewHolder(list.getChildAt(0)) instanceof VideoCoverHolder);
    }
}
