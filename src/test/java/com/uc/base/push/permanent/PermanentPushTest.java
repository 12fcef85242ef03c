/*
 * Follows permanent pushes from a pull or a handled list into the push cache, then through the bar
 * update intent that AliveBarService turns into its foreground notification, and on to the page
 * that a tap on it opens. The server rule answers pulls for the whole class, the cache rule
 * empties the cache for each test, and work on other threads is awaited with until.
 */
package com.uc.base.push.permanent;

import static com.uc.base.LooperWait.until;
import static com.uc.base.push.PushTestSupport.onlyCached;
import static com.uc.base.push.PushTestSupport.onlyCachedIs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.uc.base.net.model.PullData;
import com.uc.base.push.PushConstants;
import com.uc.base.push.PushTestSupport;
import com.uc.base.push.alive.AliveBarService;
import com.uc.base.push.bean.PermanentPushData;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.ugc.topic.TopicActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Permanent pushes: kept in the cache and shown in the app's foreground bar. */
@RunWith(RobolectricTestRunner.class)
public class PermanentPushTest {

    private static final String UPDATE = "com.uc.elverix.push.ACTION_UPDATE_PUSH";

    @ClassRule
    public static final TestRule SERVER = PushTestSupport.standInServer();

    @Rule
    public final TestRule cache = PushTestSupport.emptyCache();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** An item of a pull's reply, as PermanentPullTask turns it into permanent push data. */
    private static PermanentPushData pulled(String bizId, String title, long showEnd, int control) {
        PullData item = new PullData();
        item.setBizType(99);
        item.setBizId(bizId);
        item.setShowTitle(title);
        item.setDesc("always at hand");
        // Payload times are in epoch seconds; the window began ten seconds ago and ends at the
        // caller's showEnd, with the caller's control value.
        item.setPayload("{\"showBegin\":" + (System.currentTimeMillis() / 1000 - 10) + ",\"showEnd\":" + showEnd
                + ",\"control\":" + control + "}");
        PermanentPushData data = new PermanentPushData();
        data.loadByPullData(item);
        return data;
    }

    /**
     * Consumes Robolectric's queue of started services until an intent with the update action
     * turns up, and returns null when the queue runs out; whatever it read is gone for later
     * calls.
     */
    private Intent nextBarUpdate() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (UPDATE.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void pulledPermanentPushIsShownInTheForegroundBarAndATapOpensItsLanding() {
        // the first pull of a new process, from the stand-in server
        ReflectionHelpers.setStaticField(PermanentPullTask.class, "instance", null);
        PermanentPullTask.getInstance().pull("job_fcm");

        Intent[] update = new Intent[1];
        until("the bar update", () -> (update[0] = nextBarUpdate()) != null);
        // Runs the service's create and onStartCommand with that intent, then reads the
        // notification the service put in the foreground.
        ServiceController<AliveBarService> bar = Robolectric.buildService(AliveBarService.class, update[0])
                .create().startCommand(0, 1);
        Notification shown = shadowOf(bar.get()).getLastForegroundNotification();
        assertEquals("Dance week", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        bar.destroy();

        // Showing the push marks its row new, and a pull started as job_fcm records the channel
        // fcm.
        until("the shown push marked seen", () -> onlyCachedIs("99", r -> r.getStatus() == PushConstants.STATUS_NEW));
        assertEquals("fcm", onlyCached("99").getChannel());

        // Feeds the notification's content intent to EntranceActivity, as a tap would, then waits
        // for the topic page with id 201.
        Robolectric.buildActivity(EntranceActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        until("the #dance hashtag page", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && TopicActivity.class.getName().equals(next.getComponent().getClassName())
                    && "201".equals(next.getStringExtra("id"));
        });
    }

    @Test
    public void endedPushIsDroppedAndAnUncontrolledOneOnlyClearsTheBar() {
        long now = System.currentTimeMillis() / 1000;
        // Both pushes ended a minute ago: the one with control 1 leaves no row, the one with
        // control 0 stays as one row marked new, and no bar update is started.
        PermanentPushManager.handlePulledList("ping", Arrays.asList(
                pulled("perm-old", "Last week", now - 60, 1),
                pulled("perm-clear", "Clear", now - 60, 0)));

        until("the uncontrolled push dismissed", () -> onlyCachedIs("99", r -> r.getStatus() == PushConstants.STATUS_NEW));
        assertEquals("perm-clear", onlyCached("99").getTag());
        assertEquals(null, nextBarUpdate());
    }
}
