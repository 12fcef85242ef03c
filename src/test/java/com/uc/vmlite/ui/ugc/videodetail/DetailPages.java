package com.uc.vmlite.ui.ugc.videodetail;

import static com.uc.vmlite.ui.me.MeSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.uc.base.LooperWait;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.m.request.VideoInfoRequest;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.ugc.feed.StatusVideoFeedLoader;
import com.uc.vmlite.ui.me.BlockedActivity;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.VisitedIdCache;
import com.uc.vmlite.ui.ugc.videodetail.d.VolumeController;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.VideoDetailLauncher;
import com.uc.vmlite.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests of the video detail page share: a fresh start against the stand-in server with
 * its data as it ships, opening a page as the app does, reading and touching what it shows, and
 * asking the server what it stored.
 */
abstract class DetailPages {
    private static final List<ActivityController<VideoDetailActivity>> opened = new ArrayList<>();

    @Before
    public void freshStart() throws Exception {
        freshProcess();
        LooperWait.startServer();
    }

    /** Leaves the pages as the user does and signs out, so that no test finds another's state. */
    @After
    public void leave() {
        for (ActivityController<VideoDetailActivity> page : opened) {
            page.pause().stop().destroy();
        }
        opened.clear();
        LoginHelper.clearUser();
        LooperWait.stopServer();
    }

    /**
     * Robolectric keeps static fields from test to test, where a phone would start a new process:
     * the screen size cached by the last test (on another size the page takes the keyboard for up,
     * and the emoji button opens the keyboard instead of the emojis), the push feed's paging, the
     * volume raised once, the pages whose details a page left open had fetched, and the account
     * signed in.
     */
    static void freshProcess() {
        LoginHelper.clearUser();
        VisitedIdCache.clearAll();
        ReflectionHelpers.setStaticField(DeviceUtils.class, "screenWidth", 0);
        ReflectionHelpers.setStaticField(DeviceUtils.class, "screenHeight", 0);
        ReflectionHelpers.setStaticField(VideoDetailLauncher.class, "pushChannel", new StatusVideoFeedLoader("push"));
        ReflectionHelpers.setStaticField(VolumeController.class, "lowVolumeApplied", false);
    }

    static void signIn(String uid) {
        AppConfig.setConfig("uid", uid);
        AppConfig.setConfig("ticket", "ticket-" + uid);
    }

    /** Some page of the app is on top, as when a notice or a push is tapped. */
    static void someScreenOnTop() {
        Robolectric.buildActivity(BlockedActivity.class).setup();
    }

    /** Opens a video's page as a notice does: by its id, over the page on top. */
    static VideoDetailActivity open(String videoId) {
        someScreenOnTop();
        VideoDetailLauncher.launchById(videoId, "notice");
        return follow();
    }

    /** Opens a pushed video as a deep link does, with the status feed to swipe on to. */
    static VideoDetailActivity push(String videoId, String type) {
        someScreenOnTop();
        VideoDetailLauncher.launchWithPush(videoId, "push", type);
        return follow();
    }

    /** Creates the detail page that the app asked for last, with the window focus it gets on a phone. */
    static VideoDetailActivity follow() {
        Intent[] started = new Intent[1];
        LooperWait.until("the detail page", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && VideoDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        ActivityController<VideoDetailActivity> page =
                Robolectric.buildActivity(VideoDetailActivity.class, started[0]).setup().windowFocusChanged(true);
        opened.add(page);
        // the page asks the server for the latest of its video; a tap before the answer would be
        // overwritten by it, as on a phone
        int at = page.get().getDetailList().getPosition();
        UGCVideo shown = page.get().getDetailList().getItem(at);
        if (shown != null && !shown.isLocalSource() && !"img".equals(shown.source)) {
            LooperWait.until("the video's details", () -> VisitedIdCache.isVisited(at));
        }
        idle(200);
        return page.get();
    }

    /** The phone turns: Android makes the page on top again from the same intent. */
    static VideoDetailActivity turn() {
        VideoDetailActivity page = opened.get(opened.size() - 1).recreate().get();
        idle(200);
        return page;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(100);
    }

    /** The video page that fills the screen now. */
    static View shown(VideoDetailActivity page) {
        RecyclerView pager = find(page.getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getTop() == 0) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page fills the screen");
    }

    /** A finger drags across the screen and rests before it lifts, so the pager settles by distance. */
    static void drag(VideoDetailActivity page, float fromX, float fromY, float toX, float toY) {
        long start = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(start, start + 400, MotionEvent.ACTION_MOVE, toX, toY, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(start, start + 410, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(1000);
    }

    /** Taps the middle of the video this many times in quick succession. */
    static void tap(VideoDetailActivity page, int times) {
        for (int i = 0; i < times; i++) {
            press(page, MotionEvent.ACTION_DOWN);
            press(page, MotionEvent.ACTION_UP);
            idle(50);
        }
        idle(500);
    }

    static void longPress(VideoDetailActivity page) {
        press(page, MotionEvent.ACTION_DOWN);
        idle(1000);
        press(page, MotionEvent.ACTION_UP);
        idle(100);
    }

    private static void press(VideoDetailActivity page, int action) {
        View video = shown(page);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, video.getWidth() / 2f, video.getHeight() / 2f, 0));
    }

    /** The video as the server describes it to the signed-in user now. */
    static UGCVideo fetch(String videoId) {
        Object[] answer = new Object[1];
        VideoInfoRequest.fetchVideoInfo(videoId, new BaseRequest.Callback2() {
            @Override
            public void onSuccess(BaseRequest.Result result) {
                answer[0] = result;
            }

            @Override
            public void onError(Exception e) {
                answer[0] = e;
            }
        }).execute();
        LooperWait.until("the video " + videoId, () -> answer[0] != null);
        return answer[0] instanceof BaseRequest.Result ? (UGCVideo) ((BaseRequest.Result) answer[0]).data : null;
    }
}
