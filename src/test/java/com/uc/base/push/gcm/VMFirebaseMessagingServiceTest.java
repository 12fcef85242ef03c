/*
 * Feeds JSON message bodies to VMFirebaseMessagingService.onMessageReceived and checks the
 * outcome. Notices are shown and cached, and a switched-off kind is dropped. Trumpet pushes are
 * shown only before their showEnd, in their picture layout when the picture loads, and a tap on
 * one reaches its landing page. The tests also cover the Firebase job being rescheduled, a new
 * token being registered and a malformed body being ignored. Messages are handled asynchronously,
 * so each test waits with until rather than asserting right after receive.
 */
package com.uc.base.push.gcm;

import static com.uc.base.LooperWait.until;
import static com.uc.base.push.PushTestSupport.cached;
import static com.uc.base.push.PushTestSupport.onlyCached;
import static com.uc.base.push.PushTestSupport.onlyCachedIs;
import static com.uc.base.push.PushTestSupport.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.uc.base.push.PushConstants;
import com.uc.base.push.PushTestSupport;
import com.uc.base.push.provider.cache.PushCacheRecord;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.ugc.topic.UGCWebViewActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.Predicate;

/** A Firebase data message, handed to the app's messaging service as the FCM library hands it. */
@RunWith(RobolectricTestRunner.class)
public class VMFirebaseMessagingServiceTest {

    @ClassRule
    public static final TestRule SERVER = PushTestSupport.standInServer();

    @Rule
    public final TestRule cache = PushTestSupport.emptyCache();

    /**
     * A fresh service per test, created through Robolectric's service lifecycle.
     */
    private VMFirebaseMessagingService service;

    @Before
    public void setUp() {
        service = Robolectric.setupService(VMFirebaseMessagingService.class);
    }

    /**
     * The JSON goes in the data key body.
     */
    private void receive(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("body", body);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    /**
     * Returns the first shown notification matching the predicate, or null if there is none yet,
     * so it can be polled inside until.
     */
    private static Notification findNotification(Predicate<Notification> which) {
        return PushTestSupport.notifications().stream().filter(which).findFirst().orElse(null);
    }

    /**
     * Builds a message body with a fixed desc and cTime. Values are pasted in unescaped, so they
     * must hold no quotes or backslashes, and payload must already be JSON.
     */
    private static String push(int bizType, String bizId, String title, String payload) {
        return "{\"bizType\":" + bizType + ",\"bizId\":\"" + bizId + "\",\"showTitle\":\"" + title
                + "\",\"desc\":\"on your video\",\"cTime\":\"1700000000\",\"payload\":" + payload + "}";
    }

    @Test
    public void notificationPushIsShownAndKeptInTheCache() {
        receive(push(20, "like-1", "Ana liked", "{\"vid\":\"v9\"}"));

        until("the like notification", () -> shownTitles().contains("Ana liked"));
        until("the shown like stored as read", () -> onlyCachedIs("20", r -> r.getStatus() == PushConstants.STATUS_READ));
        PushCacheRecord row = onlyCached("20");
        // The cached row keeps showTitle as its msgId, desc as its title and bizId as its tag.
        assertEquals("Ana liked", row.getMsgId());
        assertEquals("on your video", row.getTitle());
        assertEquals("like-1", row.getTag());
    }

    @Test
    public void switchedOffKindIsNeitherShownNorStored() {
        // Switches off like notices; restored in finally because the config outlives the test.
        AppConfig.setConfigBool("ntf_like_unread", false);
        try {
            receive(push(20, "like-2", "Bo liked", "{}"));
            receive(push(21, "follow-1", "Cy follows you", "{}"));

            // The follow push went through the same queue after the like push.
            until("the follow notification", () -> shownTitles().contains("Cy follows you"));
            // Once the later follow is shown, the like must already have been handled, so its
            // absence is final.
            assertFalse(shownTitles().contains("Bo liked"));
            assertTrue(cached("20").isEmpty());
        } finally {
            AppConfig.setConfigBool("ntf_like_unread", true);
        }
    }

    @Test
    public void trumpetPushIsShownOnlyWithinItsWindow() {
        // showEnd is in seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        // Ended a minute ago, so it must not be shown; the other ends in an hour.
        receive(push(9, "t-old", "Old news", "{\"id\":3,\"type\":\"url\",\"showEnd\":" + (now - 60) + "}"));
        receive(push(9, "t-new", "Fresh clip", "{\"id\":4,\"type\":\"url\",\"key\":\"http://example.org\","
                + "\"showEnd\":" + (now + 3600) + "}"));

        until("the fresh trumpet notification", () -> shownTitles().contains("Fresh clip"));
        assertFalse(shownTitles().contains("Old news"));
    }

    @Test
    public void pictureTrumpetIsShownInItsLayoutAndWithoutItsPictureAsText() throws Exception {
        // An 86x64 PNG in the app's files dir gives the pic URL a real file to load.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(86, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long end = System.currentTimeMillis() / 1000 + 3600;
        receive(push(9, "t-pic", "Picture clip", "{\"id\":5,\"type\":\"url\",\"style\":\"singlepic\",\"pic\":\""
                + Uri.fromFile(png) + "\",\"showEnd\":" + end + "}"));

        Notification[] styled = new Notification[1];
        // A bigContentView marks the picture style, and the title is read from the inflated
        // layout.
        until("the picture notification", () -> (styled[0] = findNotification(n -> n.bigContentView != null)) != null);
        assertEquals(R.layout.push_notification_singlepic, styled[0].bigContentView.getLayoutId());
        View big = styled[0].bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Picture clip", ((TextView) big.findViewById(R.id.tv_notify_title)).getText().toString());

        // Same style with a file that does not exist: the push is still shown, as a text
        // notification.
        receive(push(9, "t-nopic", "Lost picture", "{\"id\":6,\"type\":\"url\",\"style\":\"singlepic\",\"pic\":\""
                + Uri.fromFile(new File(png.getParentFile(), "missing.png")) + "\",\"showEnd\":" + end + "}"));
        until("the text notification in its place", () -> shownTitles().contains("Lost picture"));
    }

    @Test
    public void tappingTheTrumpetNotificationOpensItsLanding() {
        long end = System.currentTimeMillis() / 1000 + 3600;
        // The landing link carries the web page URL percent-encoded in its info parameter.
        receive("{\"bizType\":9,\"bizId\":\"t-land\",\"showTitle\":\"Dance week\",\"landing\":"
                + "\"tudoo://jump?type=webview&info=http%3A%2F%2Fexample.org%2Fdance\",\"payload\":{\"id\":12,"
                + "\"showEnd\":" + end + "}}");
        Notification[] shown = new Notification[1];
        until("the trumpet notification", () -> (shown[0] = findNotification(
                n -> "Dance week".equals(PushTestSupport.title(n)))) != null);

        Intent tap = shadowOf(shown[0].contentIntent).getSavedIntent();
        // The tap intent is replayed on EntranceActivity, and the loop below looks for the web
        // view activity it starts.
        Robolectric.buildActivity(EntranceActivity.class, tap).setup();

        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(UGCWebViewActivity.class.getName())) {
                // web_url holds the decoded URL.
                assertEquals("http://example.org/dance", started.getStringExtra("web_url"));
                return;
            }
        }
        throw new AssertionError("the landing page did not open");
    }

    @Test
    public void eachMessageAfterTheJobRanSchedulesItAgain() {
        AppPrefs.setFirebaseJobScheduled(false); // as a new process has it
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            receive(push(22, "c-" + i, "Dee commented", "{}"));
            // Lets the main looper run what handling the message posted before the started
            // services are read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent job;
            // Skips other started services until the job service appears; running out fails the
            // test.
            do {
                job = shadowOf(app).getNextStartedService();
                assertNotNull("the job scheduled for message " + i, job);
            } while (!job.getComponent().getClassName().equals(VMFirebaseJobService.class.getName()));
            // Runs the job so that the next message finds it has run and has to schedule it again.
            Robolectric.buildService(VMFirebaseJobService.class, job).create().startCommand(0, 1);
        }
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() {
        // Taken before the call, so any time the acceptance records is at or after it.
        long before = System.currentTimeMillis();

        service.onNewToken("token-42");

        until("the server's acceptance", () -> AppPrefs.getLastTokenTime() >= before);
    }

    @Test
    public void malformedMessageShowsNothingAndLeavesTheServiceWorking() {
        receive("not json");
        receive(push(22, "c-1", "Dee commented", "{}"));

        until("the comment notification", () -> shownTitles().contains("Dee commented"));
        // Only the valid message produced a notification.
        assertEquals(1, shownTitles().size());
    }
}
