/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is counted and parsed into an
 * FcmPushData (data map and/or notification title and body). It is then reported as a wakeup,
 * submitted to PushManager under the source fcm and dispatched. After that, a one-off
 * JobDispatcher job is scheduled unless AppPrefs says one is already pending. New tokens are
 * cached in AppPrefs and sent to the server on ScheduledTaskExecutor, with the last-registration
 * time reset. Send results and server-side deletions are only reported to analytics. When
 * AppConfig.debugMode is set, a data message also shows a local notification.
 */
package com.uc.base.push.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.uc.acs.R;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.uc.base.push.NotificationChannels;
import com.uc.base.push.alive.PushAliveHelper;
import com.uc.base.push.gcm.fcm.FcmPayloadData;
import com.uc.base.push.gcm.fcm.FcmPayloadNotification;
import com.uc.base.push.gcm.fcm.FcmPushData;
import com.uc.base.push.legacy.PushManager;
import com.uc.base.push.legacy.PushRequest;
import com.uc.base.push.legacy.queue.LegacyPushInfo;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.utils.ScheduledTaskExecutor;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.TimeUtils;

public class VMFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Counted before parsing, so arrivals that later fail in handleMessage still appear in
        // fcm_arrive.
        GcmReporter.reportFcmArrive();

        try {
            handleMessage(remoteMessage);
        } catch (Exception e) {
            // 消息解析失败时上报错误
            GcmReporter.reportFcmError("received error", e.getMessage());
        }

    }

    private void handleMessage(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        FcmPayloadData fcmPayloadData = null;
        FcmPayloadNotification fcmPayloadNotification = null;
        // The type is 1 whenever a notification block is present, even if data is present too, and
        // 2 for data-only messages; GcmReporter.pushTypeName turns these into NOTIFICATION and
        // DATA.
        int fcmType = remoteMessage.getNotification() != null ? 1 : 2;

        if (remoteMessage.getData().size() > 0) {
            // fcmPayloadData stays null for a message with an empty data map, and the reporters
            // then send empty payload fields.
            fcmPayloadData = FcmPayloadData.fromMap(remoteMessage.getData());

            // Debug only: echoes the body entry of the data map both in a local notification and
            // in the log.
            if (AppConfig.debugMode) {
                showNotification(BaseApplication.getAppContext(),
                        "From FCM:" + remoteMessage.getData().get("body"));
                Log.d("VMFCMService", "Message Data Body:" + remoteMessage.getData().get("body"));
            }
        }
        // Check if message contains a fcmPayloadNotification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("VMFCMService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            fcmPayloadNotification = new FcmPayloadNotification(
                    remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

        // Both parts are null when a message has neither data nor a notification; the push is
        // still reported and submitted.
        FcmPushData fcmPushData = new FcmPushData(fcmPayloadData, fcmPayloadNotification,
                fcmType);

        GcmReporter.reportPushWakeup(fcmPushData);

        // The policy carries the same fcmType as the push data.
        LegacyPushInfo policy = new LegacyPushInfo(fcmType, 0);
        PushAliveHelper.wakeUp(this, "gcm_on_message");
        PushManager.getInstance().submit("fcm",
                PushRequest.builder().setPolicy(policy).setAdapter(fcmPushData).build());
        PushManager.getInstance().dispatch(2);
        // Called for every handled message; scheduleFirebaseJob itself returns early while the
        // flag is set.
        scheduleFirebaseJob();
    }

    private void scheduleFirebaseJob() {
        // VMFirebaseJobService clears this flag in onStartJob and in onStopJob, which lets the
        // next message schedule a fresh job.
        if (AppPrefs.isFirebaseJobScheduled()) {
            return;
        } else {
            try {
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
                Job myJob = dispatcher.newJobBuilder()
                        .setService(VMFirebaseJobService.class)
                        .setTag("VMFirebase-job-tag")
                        .build();

                // The flag is set before mustSchedule; if building or scheduling the job throws
                // anything, the catch resets it so that a later message can try again.
                AppPrefs.setFirebaseJobScheduled(true);
                dispatcher.mustSchedule(myJob);
            } catch (Throwable e) {
                AppPrefs.setFirebaseJobScheduled(false);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        handleToken(token);
    }

    /**
     * Debug helper: on Android O and later it creates a channel with a fixed id before posting.
     * Every notification uses id -1, so each one replaces the previous one, and tapping opens
     * EntranceActivity with CLEAR_TOP and SINGLE_TOP.
     */
    private void showNotification(Context ctx, String message) {
        long time = System.currentTimeMillis();
        NotificationManager nm = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = NotificationChannels.createMainChannel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.uc.vmlite.channel.fb", "fb",
                    NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
            mBuilder.setChannelId("com.uc.vmlite.channel.fb");
        }

        // The title is the app name followed by the current time in short form.
        String title = ctx.getString(R.string.app_name) + " " +
                TimeUtils.formatShortTime(System.currentTimeMillis());

        Intent intent = new Intent(ctx, EntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, 0);

        mBuilder.setAutoCancel(true).setWhen(time).setSmallIcon(com.uc.vmlite.R.drawable.icon_video_topic).setContentTitle(title).setContentText(message).setContentIntent(pi);
        Notification notification = mBuilder.build();
        notification.defaults = Notification.DEFAULT_LIGHTS
                | Notification.DEFAULT_SOUND;
        nm.notify(-1, notification);
    }


    /**
     * The token is cached at once, before the server confirms it, so GcmTokenChecker will skip its
     * own registration; null or empty tokens are ignored.
     */
    private void handleToken(String token) {
        if (!StringUtils.isEmpty(token)) {
            AppPrefs.setPushToken(token);
            ScheduledTaskExecutor.getInstance().post(() -> registerToken(token));
        }
    }

    private static void registerToken(String token) {
        // Resetting the last-registration time to 0 makes registerIfExpired treat this token as
        // expired, so it is sent again if this attempt fails; a success overwrites the time with
        // the current one.
        AppPrefs.setLastTokenTime(0L);
        GcmTokenRegistry.getInstance().registerWithServer(token);
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);

        // Ids longer than 200 characters are reported as their first 200 characters (a
        // 250-character id is sent as 200); null is passed through.
        if (msgId != null && msgId.length() > 200) {
            msgId = msgId.substring(0, 200);
        }

        GcmReporter.reportFcmSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);

        String errorCode = "";
        // errorCode is "" for a null e. For a SendException it is the string form of its error
        // code; for any other type it is the message, which may be null.
        if (e instanceof com.google.firebase.messaging.SendException) {
            errorCode += ((com.google.firebase.messaging.SendException) e).getErrorCode();
        } else if (e != null) {
            errorCode = e.getMessage();
        }
        GcmReporter.reportFcmError(msgId, errorCode);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        // Only reported; nothing else is done when the server deletes pending messages.
        GcmReporter.reportFcmDelete();
    }


}
