package com.uc.vmlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.event.UGCVideoLikeEvent;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.like.LikeApi;
import com.uc.vmlite.ui.ugc.like.LikeCallback;
import com.uc.vmlite.ui.ugc.userinfo.videos.UserVideoItemView;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainHomeViewTest {

    /**
     * Sign-in and the server setting are static in AppTestSupport, so without this they would
     * carry into the next test.
     */
    @After
    public void tearDown() {
        AppTestSupport.signOut();
        StandInServer.stop();
        AppTestSupport.server(null);
    }

    /** Lets the drawer slide: it moves as the window draws its frames. */
    private static void settle(MainActivity main) {
        // The drawing only drives the window's frames, so a 1×1 bitmap is enough; its pixels are
        // never read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give the main looper about 960 ms, with a draw after each step, so
        // the slide can finish.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void avatarOpensTheDrawerAndBackClosesItThenAsksTwiceBeforeLeaving() {
        AppTestSupport.server(AppTestSupport.NO_SERVER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time lets the posts queued during setup run before the views are
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        main.findViewById(R.id.login_avatar).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());

        // The first press only warns; a second one within two seconds leaves.
        main.onBackPressed();
        // Only the first press shows exit_tip2, and the activity keeps running.
        assertEquals(main.getString(R.string.exit_tip2), AppTestSupport.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** How many videos the drawer's tab of that kind lists: 0 the user's own, 1 those liked. */
    private static int listed(View view, int tab) {
        if (view instanceof UserVideoItemView && ((UserVideoItemView) view).getTabId() == tab) {
            RecyclerView list = view.findViewById(R.id.rv_ugc_videos);
            // An item view of that tab with no list answers -1, so the search goes on to the views
            // after it.
            return list == null ? -1 : ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int count = listed(((ViewGroup) view).getChildAt(i), tab);
                // A count of 0 still ends the search, because only -1 means not found.
                if (count >= 0) {
                    return count;
                }
            }
        }
        return -1;
    }

    @Test
    public void openDrawerReloadsTheLikedVideosWhenTheUserComesBackAfterALike() throws Exception {
        // The server starts before sign-in and before the activity is built, so the activity's
        // first requests reach it.
        AppTestSupport.server(StandInServer.start());
        AppTestSupport.signIn("1002");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.login_avatar).performClick();
        settle(main);
        View drawer = main.findViewById(R.id.left_drawer);
        // The own-videos tab fills as the server answers, so this polls until it lists 3.
        AppTestSupport.until(() -> listed(drawer, 0) == 3);

        // liked in the video detail, then back on the home screen with the drawer still open
        List<Object> liked = new ArrayList<>();
        // The like goes straight to the server, and the callback records either outcome so the
        // wait below can end.
        new LikeApi().like("", "3003", "", "", "1001", new LikeCallback() {
            public void onSuccess() {
                liked.add("ok");
            }

            public void onFailure() {
                liked.add("failed");
            }
        });
        AppTestSupport.until(() -> !liked.isEmpty());
        UGCVideo video = new UGCVideo();
        video.setId("3003");
        EventBus.getDefault().post(new UGCVideoLikeEvent(video, true));
        // This is the lifecycle of leaving the home screen and coming back; the liked tab should
        // then reload to 4.
        controller.pause().stop().restart().start().resume();
        AppTestSupport.until(() -> listed(drawer, 1) == 4);
    }
}
