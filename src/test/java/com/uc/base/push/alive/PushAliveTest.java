/*
 * Checks the app's keep-alive. PushAliveHelper.startAlive schedules an hourly job, an hourly alarm
 * and an hourly account sync. Each wake-up path starts PushService with a source extra naming it,
 * and swiping a notice away changes its cached row's status. The helper nextPushServiceSource
 * drains the started-service queue, so each assertion sees only what the wake-up before it
 * started.
 */
package com.uc.base.push.alive;

import static com.uc.base.LooperWait.until;
import static com.uc.base.push.PushTestSupport.cached;
import static com.uc.base.push.PushTestSupport.onlyCachedIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.uc.base.push.PushConstants;
import com.uc.base.push.PushService;
import com.uc.base.push.PushTestSupport;
import com.uc.base.push.bean.CommonPushData;
import com.uc.base.push.gcm.VMFirebaseJobService;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.sync.SyncAdapter;
import com.uc.base.push.sync.SyncContentProvider;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Keep-alive: what the app schedules to wake itself, and every wake-up starting the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushAliveTest {

    @ClassRule
    public static final TestRule SERVER = PushTestSupport.standInServer();

    @Rule
    public final TestRule cache = PushTestSupport.emptyCache();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startAliveSchedulesTheHourlyJobTheAlarmAndTheAccountSync() {
        // The job and the account sync are waited for with until, while the alarm is read at once.
        PushAliveHelper.startAlive(app);

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        until("the hourly job", () -> jobs.getPendingJob(20161210) != null);
        JobInfo job = jobs.getPendingJob(20161210);
        assertEquals(PushJobService.class.getName(), job.getService().getClassName());
        // 3,600,000 ms is one hour.
        assertEquals(3_600_000L, job.getIntervalMillis());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(3_600_000L, alarm.getIntervalMs());
        // Unwraps the alarm's PendingIntent to the intent it will broadcast.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("process.daemon.receiver.alarm", fired.getAction());
        assertEquals(PushReceiver.class.getName(), fired.getComponent().getClassName());

        // The account is named after the app's name string and typed by the package name, the type
        // counted below.
        Account account = new Account(app.getString(cn.uc.acs.R.string.app_name), app.getPackageName());
        until("the account's hourly sync, five seconds on",
                () -> !ContentResolver.getPeriodicSyncs(account, SyncContentProvider.AUTHORITY).isEmpty());
        // The sync period is in seconds, so 3600 is also one hour.
        assertEquals(3600, ContentResolver.getPeriodicSyncs(account, SyncContentProvider.AUTHORITY).get(0).period);
        assertEquals(1, ContentResolver.getIsSyncable(account, SyncContentProvider.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, SyncContentProvider.AUTHORITY));
        // Exactly one account of that type exists.
        assertEquals(1, AccountManager.get(app).getAccountsByType(app.getPackageName()).length);
    }

    /**
     * Pops started services until one targets PushService and returns its source extra. Others are
     * discarded, and null means the queue ran out.
     */
    private String nextPushServiceSource() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && PushService.class.getName().equals(started.getComponent().getClassName())) {
                return started.getStringExtra("source");
            }
        }
        return null;
    }

    @Test
    public void eachWakeUpStartsThePushServiceWithItsReason() {
        new PushReceiver().onReceive(app, new Intent("process.daemon.receiver.alarm"));
        assertEquals("alarm", nextPushServiceSource());

        new PushReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("system_on_broadcast", nextPushServiceSource());

        // A null JobParameters is enough here for the service to start PushService.
        Robolectric.setupService(PushJobService.class).onStartJob(null);
        assertEquals("job", nextPushServiceSource());

        Robolectric.setupService(VMFirebaseJobService.class).onStartJob(null);
        assertEquals("job_fcm", nextPushServiceSource());

        // The sync adapter is called directly, with only the authority filled in.
        new SyncAdapter(app, true).onPerformSync(null, null, SyncContentProvider.AUTHORITY, null, null);
        assertEquals("system_on_perform_sync", nextPushServiceSource());

        // The deep link's info value becomes the source, and the activity finishes itself once it
        // has started the service.
        PushPullActivity activity = Robolectric.buildActivity(PushPullActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("vmlite://pull?type=push&info=wake_link"))).create().get();
        assertEquals("wake_link", nextPushServiceSource());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeSwipedAwayIsMarkedSeen() {
        CommonPushData like = new CommonPushData();
        like.setBizType(20);
        like.setBizId("l-5");
        like.setEraseId("l-5");
        like.setTitle("Fay liked");
        like.setStatus(PushConstants.STATUS_DELIVERED);
        // saveNotice stores the row asynchronously, hence the wait for the cache to hold it.
        NoticeManager.getInstance().saveNotice(like);
        until("the like in the cache", () -> cached("20").size() == 1);

        // The delete action, with the notice under notice_msg, is handed straight to PushReceiver.
        Intent deleted = new Intent("com.uc.vmlite.notice.action.DELETE");
        deleted.putExtra("notice_msg", like);
        new PushReceiver().onReceive(app, deleted);

        // The row's status goes from STATUS_DELIVERED to STATUS_NEW, and it stays the only row of
        // type 20.
        until("the like marked seen", () -> onlyCachedIs("20", r -> r.getStatus() == PushConstants.STATUS_NEW));
    }
}
