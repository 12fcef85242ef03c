/*
 * Covers the popup activity and the cached pushes that are shown again when the screen comes on.
 * One test fakes a background process, caches a popup push and broadcasts user-present, then
 * expects PopupActivity to start with that push. Two tests drive PopupActivity directly and click
 * its views. Two more cache pushes, lock the keyguard and hand ScreenReceiver a screen-on intent,
 * then read the posted titles. The cache rule empties the cache for each test, and tearDown closes
 * any popup that was built.
 */
package com.uc.base.push.popup;

import static com.uc.base.LooperWait.until;
import static com.uc.base.push.PushTestSupport.cached;
import static com.uc.base.push.PushTestSupport.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.uc.base.push.PushConstants;
import com.uc.base.push.PushTestSupport;
import com.uc.base.push.alive.ScreenReceiver;
import com.uc.base.push.bean.CommonPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.notice.NoticeManager;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.topic.UGCWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** Popups: the full-screen popup activity, and pushes shown again when the screen comes on. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    /**
     * A format string that takes showBegin and showEnd in epoch seconds; its style asks for a
     * cancel button and names a picture path with no file behind it.
     */
    private static final String POPUP_PAYLOAD = "{\"id\":8,\"type\":\"url\",\"key\":\"http://example.org/p\","
            + "\"showBegin\":%d,\"showEnd\":%d,\"styleInfo\":{\"name\":\"customMiddleFloat2\","
            + "\"pic\":\"file:///nonexistent.png\",\"showCancel\":true}}";

    @Rule
    public final TestRule cache = PushTestSupport.emptyCache();

    private Application app;
    /**
     * Only popup sets this, so tearDown pauses, stops and destroys an activity just when one was
     * built.
     */
    private ActivityController<PopupActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static TrumpetPushData popupPush(String bizId, String title) {
        long now = System.currentTimeMillis() / 1000;
        TrumpetPushData data = new TrumpetPushData();
        data.setBizType(66);
        data.setBizId(bizId);
        data.setTitle(title);
        data.setDesc("tap to watch");
        // The window runs from ten seconds ago to an hour ahead, so the push is due.
        data.loadPayload(String.format(POPUP_PAYLOAD, now - 10, now + 3600));
        return data;
    }

    @Test
    public void unlockingThePhoneInTheBackgroundOpensTheCachedPopup() {
        long now = System.currentTimeMillis() / 1000;
        // The app's own process, reported at IMPORTANCE_CACHED, makes the app look backgrounded
        // when the unlock comes.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[0]);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        PushTestSupport.pulled(66, "pop-1", "Weekend picks", String.format(POPUP_PAYLOAD, now - 10, now + 3600));
        until("the popup push in the cache", () -> cached("66").size() == 1);

        // This broadcast is the unlock; the popup intent must carry the push as extra_content and
        // this action as extra_source.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));

        Intent[] started = new Intent[1];
        until("the popup activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PopupActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Weekend picks", ((TrumpetPushData) started[0].getSerializableExtra("extra_content")).getTitle());
        assertEquals(Intent.ACTION_USER_PRESENT, started[0].getStringExtra("extra_source"));
    }

    /**
     * Starts PopupActivity with the push and a test source, and keeps the controller for tearDown.
     */
    private PopupActivity popup(TrumpetPushData data) {
        Intent intent = new Intent(app, PopupActivity.class);
        intent.putExtra("extra_content", data);
        intent.putExtra("extra_source", "test");
        controller = Robolectric.buildActivity(PopupActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void popupShowsThePushAndATapOpensItsPage() {
        PopupActivity activity = popup(popupPush("pop-2", "Weekend picks"));
        assertEquals("Weekend picks", ((TextView) activity.findViewById(R.id.tv_notify_title)).getText().toString());
        assertEquals("tap to watch", ((TextView) activity.findViewById(R.id.tv_notify_msg)).getText().toString());

        // A tap on the container starts the web page for the payload's key and finishes the popup;
        // the start is read straight after the click, with no wait.
        activity.findViewById(R.id.container).performClick();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(UGCWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://example.org/p", page.getStringExtra("web_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesThePopupAndOpensNothing() {
        PopupActivity activity = popup(popupPush("pop-3", "Weekend picks"));

        // Cancel only finishes the popup, and no page is started.
        activity.findViewById(R.id.iv_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The erase id is the bizId itself, so each bizId keeps one row, and the notice is saved as
     * delivered.
     */
    private static void savedNotice(int bizType, String bizId, String title) {
        CommonPushData notice = new CommonPushData();
        notice.setBizType(bizType);
        notice.setBizId(bizId);
        notice.setEraseId(bizId);
        notice.setTitle(title);
        notice.setStatus(PushConstants.STATUS_DELIVERED);
        NoticeManager.getInstance().saveNotice(notice);
    }

    @Test
    public void pushesWaitingInTheCacheAreShownWhenTheLockedScreenComesOn() {
        long now = System.currentTimeMillis() / 1000;
        savedNotice(21, "f-7", "Eve follows you");
        // A type 9 trumpet with no showBegin and an hour left, so it is due at screen-on.
        PushTestSupport.pulled(9, "t-7", "Clip of the day", "{\"id\":9,\"type\":\"url\",\"showEnd\":" + (now + 3600) + "}");
        until("both pushes in the cache", () -> cached("21").size() == 1 && cached("9").size() == 1);
        // A locked keyguard makes the screen-on that follows the case in which waiting pushes are
        // shown.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);

        // onReceive is called directly, so only this receiver sees the intent.
        new ScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));

        until("both notifications", () -> shownTitles().containsAll(
                Arrays.asList("Eve follows you", "Clip of the day")));
    }

    @Test
    public void aCachedTrumpetWhoseShowWindowBeginsLaterWaitsWhenTheScreenComesOn() {
        long now = System.currentTimeMillis() / 1000;
        savedNotice(21, "f-8", "Eve follows you");
        savedNotice(22, "l-8", "Bob likes your video");
        // This trumpet's window opens an hour from now, so it is not due at screen-on.
        PushTestSupport.pulled(9, "t-8", "Tomorrow's clip", "{\"id\":9,\"type\":\"url\",\"showBegin\":"
                + (now + 3600) + ",\"showEnd\":" + (now + 7200) + "}");
        // Called with two types, cached returns the rows of both together: the follow and the
        // like.
        until("the pushes in the cache", () -> cached("21", "22").size() == 2 && cached("9").size() == 1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);

        new ScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));

        // A trumpet due now would take the second place, and the like would not show.
        until("both notices", () -> shownTitles().containsAll(Arrays.asList("Eve follows you", "Bob likes your video")));
        // Checked once both notices have shown; the future trumpet is still absent.
        assertFalse(shownTitles().contains("Tomorrow's clip"));
    }
}
