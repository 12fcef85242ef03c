/*
 * Tests the ball shown over WhatsApp: when FloatService may start, the guide that leads through
 * usage access and then drawing over other apps, the ball's window placement and dragging, and the
 * panel of statuses it opens. Permissions are granted through Robolectric shadows of AppOpsManager
 * and Settings. The foreground app is simulated by adding UsageStats on ForegroundAppMonitor's own
 * handler thread, and windows are found among the views ShadowWindowManagerImpl holds. Delays are
 * checked by idling the main looper for set durations, stepping just short of and past them.
 * page() and started() come from ShareTestSupport.
 */
package com.uc.vmlite.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.share.ShareTestSupport;
import com.uc.vmlite.start.StartProgram;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.whatsapp.WaStatusFloatPresenter;
import com.uc.vmlite.ui.ugc.status.whatsapp.WaStatusView;
import com.uc.vmlite.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The ball over WhatsApp that shows new statuses, its panel, and the guide that offers to turn it on. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends ShareTestSupport {
    /**
     * Bumped by each use() call, so each newer call carries a strictly larger last-used time than
     * every earlier one. It is static, so it keeps counting across tests in the same JVM.
     */
    private static long lastUse;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user grants usage access and drawing over other apps; storage is granted already. */
    private static void allowBall() {
        // Usage access is an app-op keyed on the app's uid and package; MODE_ALLOWED is the
        // granted state.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * The user turns to that app. The ball's monitor reads the usage stats on its own thread, and
     * Robolectric keeps them in a map that a write from another thread breaks under that read (the
     * monitor's thread dies of it): they are added on the monitor's thread.
     */
    private static void use(String packageName) throws InterruptedException {
        // The first and last timestamps run from 0 to a very large end, so the entry falls inside
        // any query interval at current clock times.
        UsageStats used = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(++lastUse).build();
        // The latch lets the test thread block until the posted write has run on the monitor's
        // thread.
        CountDownLatch added = new CountDownLatch(1);
        // Reads the monitor's private handler field by reflection. Posting to it runs the write on
        // that handler's thread, in turn with the monitor's own reads.
        ReflectionHelpers.<Handler>getField(ForegroundAppMonitor.getInstance(), "handler").post(() -> {
            shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST, used);
            added.countDown();
        });
        // Fails the test if the monitor's thread has not run the post within 30 seconds, as
        // happens once that thread has died.
        assertTrue(added.await(30, TimeUnit.SECONDS));
    }

    /** The window of that kind that the app shows over others, if any. */
    private static <T extends View> T window(Class<T> kind) {
        // Returns the first view of that kind among all views added through the window manager.
        // Null means none is showing, which the tests use to check that a window was removed.
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (kind.isInstance(view)) {
                return kind.cast(view);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and the last argument is the meta state. x and y
        // are passed as given.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void tap(View ball) {
        // Down and up at the same point with no time between, so the ball takes it as a tap rather
        // than a drag.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
    }

    /** Whether the ball's service started within that time, whatever else started. */
    private static boolean ballServiceStartedWithin(long millis) {
        // Advances the main looper's clock by the given time, running every delayed post that
        // falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        boolean ball = false;
        // Every recorded start is popped, so the queue is empty afterwards and the next call only
        // sees starts from its own window. |= keeps the loop draining after a match.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
            ball |= started.getComponent() != null && started.getComponent().getClassName().equals(FloatService.class.getName());
        }
        return ball;
    }

    @Test
    public void ballServiceStartsOnceTheUserAllowedIt() {
        FloatBallHelper.scheduleShow(app(), 2000);
        // Without the permissions a scheduled show never starts the service, even 1000 ms past its
        // 2000 ms delay.
        assertFalse(ballServiceStartedWithin(3000));

        allowBall();
        FloatBallHelper.scheduleShow(app(), 2000);
        assertFalse(ballServiceStartedWithin(1900));
        // Stepping 1900 ms and then 200 ms brackets the 2000 ms delay: nothing by 1900 ms, the
        // start by 2100 ms.
        assertTrue(ballServiceStartedWithin(200));

        // turned off in the status page's settings
        AppConfig.setConfigBool("float_ball_enable", false);
        FloatBallHelper.scheduleShow(app(), 2000);
        // Waits the full 3000 ms again, so a late start would still be caught.
        assertFalse(ballServiceStartedWithin(3000));
    }

    @Test
    public void acceptedGuideAsksForUsageAccessThenDrawingOverAppsThenShowsTheBall() {
        // acceptGuide leaves the user at the usage-access settings screen.
        WaStatusFloatPresenter statuses = acceptGuide();

        // usage access turned on there, back in the app it asks for drawing over other apps
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // onStart plays the return to the app. With usage access but no overlay permission, the
        // presenter sends the user on to the overlay settings screen.
        statuses.onStart();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().getAction());
        // Paired with onStart, so the next onStart is a new return from settings, as the lifecycle
        // would run it.
        statuses.onStop();

        ShadowSettings.setCanDrawOverlays(true);
        statuses.onStart();
        // Waits up to 2100 ms, just over the 2000 ms delay that the first test measures.
        assertTrue(ballServiceStartedWithin(2100));
        statuses.onDestroy();
    }

    @Test
    public void usageAccessGrantedWhereDrawingOverAppsIsAllowedShowsTheBall() {
        // Overlays are allowed before the guide starts, so granting usage access alone is enough
        // for the ball.
        ShadowSettings.setCanDrawOverlays(true);
        WaStatusFloatPresenter statuses = acceptGuide();

        allowBall();
        statuses.onStart();
        assertTrue(ballServiceStartedWithin(2100));
        statuses.onDestroy();
    }

    /** The status page's presenter, once its float ball guide was accepted and sent the user to usage access. */
    private WaStatusFloatPresenter acceptGuide() {
        StartProgram.actAsAPhone(app());
        Activity home = page();
        // Built by hand over a WaStatusView, so the tests drive its lifecycle calls directly.
        WaStatusFloatPresenter statuses = new WaStatusFloatPresenter(home, new WaStatusView(home));
        statuses.onCreate(null);
        FloatBallManager.getInstance().showGuideDialog(home, "status_item_download");
        // btnRight accepts the guide, while refuse() uses btnLeft.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());
        return statuses;
    }

    @Test
    public void ballShowsWhileWhatsAppIsInFront() throws InterruptedException {
        allowBall();
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class).create();
        // create() alone is enough for the service to have posted a foreground notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        use("com.whatsapp");
        // The ball appears only after the monitor picks up the new foreground app, hence the wait.
        LooperWait.until("the ball", () -> window(FloatBallView.class) != null);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) window(FloatBallView.class).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, place.type);
        // The ball is an app overlay placed 50 dp in from the right edge and halfway down. For
        // example, on a 1080 px wide screen where dpToPx(50) is 100, x is 980.
        assertEquals(DeviceUtils.getScreenWidth(app()) - DeviceUtils.dpToPx(50, app()), place.x);
        assertEquals(DeviceUtils.getScreenHeight(app()) / 2, place.y);

        use("com.android.chrome");
        // A different app in front removes the ball, and WhatsApp again brings it back, so the
        // window follows the foreground app each time.
        LooperWait.until("the ball to go", () -> window(FloatBallView.class) == null);
        use("com.whatsapp");
        LooperWait.until("the ball", () -> window(FloatBallView.class) != null);
        service.destroy();
        // Destroying the service removes the window at once, with no looper wait in between.
        assertNull(window(FloatBallView.class));
    }

    @Test
    public void draggedBallSettlesAtTheNearerEdgeAndStaysThere() {
        FloatBallManager.getInstance().show(app());
        // Idling runs any work posted by show() before the window is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        FloatBallView ball = window(FloatBallView.class);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 40, 300);
        // held long enough to be no tap (the ball times the touch by the wall clock)
        ReflectionHelpers.setField(ball, "touchDownTime", (long) ReflectionHelpers.getField(ball, "touchDownTime") - 250);
        touch(ball, MotionEvent.ACTION_UP, 40, 300);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) ball.getLayoutParams();
        // Released at x = 40, the ball settles flush at the left edge, x = 0.
        assertEquals(0, place.x);
        // Saved to show that the height survives a hide and show.
        int y = place.y;
        // A drag opens no panel.
        assertNull(window(FloatBallMoreView.class));

        FloatBallManager.getInstance().hide();
        assertNull(window(FloatBallView.class));
        FloatBallManager.getInstance().show(app());
        place = (WindowManager.LayoutParams) window(FloatBallView.class).getLayoutParams();
        // A fresh show() puts the ball back at the settled edge and height, not at its right-edge
        // starting place.
        assertEquals(0, place.x);
        assertEquals(y, place.y);
    }

    @Test
    public void tappedBallListsNewStatusesAndOpensTheOneTapped() throws Exception {
        File copies = new File(Environment.getExternalStorageDirectory(), "ElveRix/ugc/.wavideocache");
        // A file in this folder is what the ball lists as a status; the wait below matches entries
        // by this path.
        copies.mkdirs();
        File status = new File(copies, "party.jpg");
        try (FileOutputStream out = new FileOutputStream(status)) {
            // A small 9×16 JPEG, so the file has real image content.
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FloatBallManager.getInstance().show(app());
        // Waits until the ball's cache key "UGCVideoFloatBall" holds an entry whose url is this
        // file's path. The null check covers the time before anything is cached.
        LooperWait.until("the statuses", () -> FeedCache.getInstance().getItems("UGCVideoFloatBall") != null
                && FeedCache.getInstance().getItems("UGCVideoFloatBall").stream().anyMatch(v -> v.getUrl().equals(status.getPath())));
        tap(window(FloatBallView.class));
        FloatBallMoreView panel = window(FloatBallMoreView.class);
        RecyclerView list = panel.findViewById(R.id.recyclerview1);
        LooperWait.until("the statuses", () -> list.getAdapter().getItemCount() == 1);
        // Once the adapter holds the one status, idling lets the RecyclerView lay out its row
        // before getChildAt(0).
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getChildAt(0);
        // The new-status badge shows on a status not yet opened.
        assertEquals(View.VISIBLE, item.findViewById(R.id.ivNewIcon).getVisibility());

        item.performClick();
        Intent open = started();
        assertEquals(EntranceActivity.class.getName(), open.getComponent().getClassName());
        // The tap starts EntranceActivity with notice type 4 and the status as a serialized
        // UGCVideo whose id is the file name, and it closes the panel.
        assertEquals(4, open.getIntExtra("notice_type", 0));
        assertEquals("party.jpg", ((UGCVideo) open.getSerializableExtra("msg_video_info")).getId());
        assertNull(window(FloatBallMoreView.class));

        // seen now, and the settings button leads to the app's settings
        tap(window(FloatBallView.class));
        panel = window(FloatBallMoreView.class);
        RecyclerView again = panel.findViewById(R.id.recyclerview1);
        shadowOf(Looper.getMainLooper()).idle();
        // Once opened, the same status loses its badge.
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.ivNewIcon).getVisibility());
        panel.findViewById(R.id.ivSetting).performClick();
        // The settings button starts an intent with notice type 2 and closes the panel as well.
        assertEquals(2, started().getIntExtra("notice_type", 0));
        assertNull(window(FloatBallMoreView.class));
    }

    private static void refuse(Dialog guide) {
        guide.findViewById(R.id.btnLeft).performClick();
        // Idling lets the dialog's dismissal run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guideIsOfferedUntilRefusedTwiceThenRestsAWeek() {
        Activity statuses = page();
        FloatBallManager balls = FloatBallManager.getInstance();
        balls.showGuideDialog(statuses, "status_item_download");
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        refuse(guide);
        assertFalse(guide.isShowing());
        balls.showGuideDialog(statuses, "status_item_download");
        // The same Dialog object shows again, so the guide is not fetched anew after a refusal.
        assertTrue(guide.isShowing());
        refuse(guide);

        balls.showGuideDialog(statuses, "status_item_download");
        // After two refusals a third request shows nothing.
        assertFalse(guide.isShowing());
        // Setting the refusal time to 604,800,000 ms plus 1000 ms ago, just over a week, lets the
        // guide show again.
        AppConfig.setConfigLong("float_ball_guide_oepn_refuse_millisecond", System.currentTimeMillis() - 7 * 24 * 3600_000L - 1000);
        balls.showGuideDialog(statuses, "status_item_download");
        assertTrue(guide.isShowing());
        refuse(guide);

        // nothing to offer once the ball may show
        allowBall();
        // The refusal time is cleared to 0 so only the permissions decide; with both granted, the
        // guide stays hidden.
        AppConfig.setConfigLong("float_ball_guide_oepn_refuse_millisecond", 0);
        balls.showGuideDialog(statuses, "status_item_download");
        assertFalse(guide.isShowing());
    }
}
