/*
 * Drives PushService against the local server started by the class rule. A wake-up by alarm makes
 * it poll and show a new like notice. An established push connection lets another user's follow
 * restart the service. Tapping a pulled follow notice goes through EntranceActivity to IMActivity.
 * Each test signs a user in, makes another user act through postAs, then waits with until for the
 * outcome.
 */
package com.uc.base.push;

import static com.uc.base.LooperWait.postAs;
import static com.uc.base.LooperWait.until;
import static com.uc.base.push.PushTestSupport.notifications;
import static com.uc.base.push.PushTestSupport.shownTitles;
import static com.uc.base.push.PushTestSupport.title;
import static com.uc.vmlite.manager.AppTestSupport.signIn;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.uc.vmlite.manager.RemoteConfigManager;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.me.notice.NoticeNotifier;
import com.uc.vmlite.ui.ugc.im.ui.main.IMActivity;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The push service, woken as the alarm wakes it, polling the stand-in server for what is new. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Started for the whole class, so requests from the app go to the local server.
     */
    @ClassRule
    public static final TestRule SERVER = PushTestSupport.standInServer();

    @Rule
    public final TestRule cache = PushTestSupport.emptyCache();

    @Test
    public void wakeUpPollsTheServerAndShowsTheNewNotice() throws Exception {
        signIn("1002");
        postAs("1003", "/v1/ugc_like_video", "id=3002");

        // The source extra names the reason for the wake-up, here the alarm.
        Intent wake = new Intent().putExtra("source", "alarm");
        Robolectric.buildService(PushService.class, wake).create().startCommand(0, 1);

        // The notice is shown asynchronously, so the test waits for its title to appear among the
        // shown notifications.
        until("the like notice", () -> shownTitles().contains("Meera Das likes your video"));
    }

    @Test
    public void anotherUsersFollowWakesTheServiceOverThePushConnection() throws Exception {
        signIn("1004");
        boolean[] configured = {false};
        RemoteConfigManager.ConfigListener listener = () -> configured[0] = true;
        RemoteConfigManager.getInstance().addListener(listener);
        // The service is created only after the remote config has arrived and the listener has
        // been removed again.
        RemoteConfigManager.getInstance().requestConfig();
        until("the remote config", () -> configured[0]);
        RemoteConfigManager.getInstance().removeListener(listener);
        Robolectric.buildService(PushService.class, new Intent().putExtra("source", "main_activity_on_create")).create();

        String[] answer = {null};
        // Retries a push with no body to user 1004 until the app answers over its connection; join
        // waits for each reply.
        until("the app's answer over its push connection", () -> (answer[0] = StandInServer.push("1004", null).join()) != null);
        assertTrue("a message without a body gets the error status: " + answer[0], answer[0].contains("\"status\":0"));

        postAs("1002", "/v1/follow_add", "following_id=1004");
        // The server's push for the follow restarts PushService with the source tcp.
        until("the service woken over the push connection", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return next != null && "tcp".equals(next.getStringExtra("source"));
        });
    }

    @Test
    public void tapOnAPulledNoticeOpensItsPage() throws Exception {
        signIn("1003");
        postAs("1004", "/v1/follow_add", "following_id=1003");
        // Pulls notices explicitly instead of waiting for a wake-up.
        NoticeNotifier.getInstance(RuntimeEnvironment.getApplication()).requestNotices("pull");
        until("the follow notice", () -> shownTitles().contains("Kabir Singh followed you"));

        Notification shown = notifications().stream().filter(n -> title(n).equals("Kabir Singh followed you")).findFirst().get();
        // Replays the notification's tap intent on EntranceActivity, then waits for IMActivity to
        // be started.
        Robolectric.buildActivity(EntranceActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        until("the notices page", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && IMActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
