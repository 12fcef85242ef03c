/*
 * Carries permanent pushes from arrival to display. handlePulledList keeps biz types 99 and 991
 * that are unexpired or uncontrolled; saveToCache marks them delivered, normalizes the source,
 * saves them through NoticeManager and sends a popup update one second later. showNotification
 * attaches the data under "permanent_extra" to click and delete intents, and once PushNotifier
 * reports back, it reports the display and saves the data with status NEW.
 */
package com.uc.base.push.permanent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.uc.base.push.PushConstants;
import com.uc.base.push.PushNotifier;
import com.uc.base.push.alive.AliveBarService;
import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.PermanentPushData;
import com.uc.base.push.legacy.PushManager;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.popup.PopupReceiver;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.utils.TextFormatUtils;
import com.elverix.base.thread.TimedRunnable;

import java.util.List;

public class PermanentPushManager {

    public static PermanentPushData getPermanentData(Intent intent) {
        try {
            // Returns null when the extra is missing or is not a PermanentPushData; every
            // Throwable is swallowed.
            return (PermanentPushData) intent.getSerializableExtra("permanent_extra");
        } catch (Throwable e) {
        }
        return null;
    }

    public static void showNotification(final Context context, final AbsPushData data) {
        if (data == null) {
            return;
        }
        try {
            // bizType + 6600 is the request code for both PendingIntents, so biz type 99 uses 6699
            // and 991 uses 7591; a second push of the same type overwrites the extras through
            // FLAG_UPDATE_CURRENT.
            int notificationId = getNotificationId(data);

            Bundle bundle = new Bundle();
            bundle.putSerializable("permanent_extra", data);

            Intent intent = new Intent(context, EntranceActivity.class);
            intent.setAction("com.uc.vmlite.notice.action.INVOKE");
            intent.putExtras(bundle);
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent intentDelete = new Intent("com.uc.vmlite.notice.action.DELETE");
            // The package restriction delivers the delete broadcast only to receivers in this app.
            intentDelete.setPackage(context.getPackageName());
            intentDelete.putExtras(bundle);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, notificationId, intentDelete, PendingIntent.FLAG_UPDATE_CURRENT);

            PushNotifier.showPushWithIntents(context, data, contentIntent, deleteIntent, data.getStyleInfo(), result -> {
                handleNotificationResult(data, result);
            });
        } catch (Throwable t) {

        }
    }

    private static void handleNotificationResult(final AbsPushData data, final boolean result) {
        // The display is reported only while the status is still DELIVERED; the status is then set
        // to NEW, so showing the same data again reports nothing.
        if (data.getStatus() == PushConstants.STATUS_DELIVERED) {
            PermanentPushStats.reportDisplay((PermanentPushData) data);
        }
        // do save
        data.setStatus(PushConstants.STATUS_NEW);
        NoticeManager.getInstance().saveNotice(data);
    }

    private static int getNotificationId(AbsPushData data) {
        return data.getBizType() + 6600;
    }

    public static void handlePulledList(String source, List<PermanentPushData> lists) {
        for (int index = 0; index < lists.size(); index++) {
            PermanentPushData data = lists.get(index);
            // Only biz types 99 and 991 are handled; other items are skipped without any arrive
            // event.
            if (data.getBizType() == 99 || data.getBizType() == 991) {
                PermanentPushStats.reportArriveEvent(data, source);
                long showEndTime = data.getShowEnd();
                // showEnd is compared in seconds: with now at 999 s and showEnd at 1000 the item
                // is saved, while at 1000 s it counts as expired unless control is 0.
                if (System.currentTimeMillis() / 1000 < showEndTime || isUncontrolled(data)) {
                    saveToCache(data, source);
                } else {
                    PermanentPushStats.reportExpiredEvent(data);
                }
            }
        }
    }

    public static void dismissPush(PermanentPushData data) {
        data.setStatus(PushConstants.STATUS_NEW);
        NoticeManager.getInstance().saveNotice(data);
        AliveBarService.hideNotification();
    }

    public static boolean isUncontrolled(PermanentPushData data) {
        return data.getControl() == 0;
    }


    private static void saveToCache(final PermanentPushData data, String source) {
        if (data == null) {
            return;
        }

        data.setStatus(PushConstants.STATUS_DELIVERED);

        String fixedSource;
        // A null source becomes "" and falls through to "ping"; "fcm" and "job_fcm" both map to
        // "fcm", and "mipush" maps to "mi".
        switch (TextFormatUtils.nullToEmpty(source)) {
            case "fcm":
            case "job_fcm":
                fixedSource = "fcm";
                break;
            case "mipush":
                fixedSource = "mi";
                break;
            default:
                fixedSource = "ping";
        }
        data.setSource(fixedSource);

        NoticeManager.getInstance().saveNotice(data);

        // The popup update is sent 1000 ms after the notice is saved.
        PushManager.getInstance().postDelayed(new TimedRunnable(() -> showPopup(data), "PermanentUtil:save()"), 1000L);
    }

    private static void showPopup(final PermanentPushData data) {
        PopupReceiver.sendPermanentUpdate(AppContextProvider.getContext(), data);
    }
}
