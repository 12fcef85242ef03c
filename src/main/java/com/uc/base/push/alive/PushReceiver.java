/*
 * Handles the dismiss broadcasts for two kinds of push notifications and treats every other
 * broadcast as a reason to make sure the push service is running. Each delete action reads a
 * serialized push object from the intent extras, reports the deletion, and asks PopupReceiver to
 * remove the matching popup. The alarm action and all other actions call ensurePushService with a
 * reason string that records what woke the app.
 */
package com.uc.base.push.alive;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.notice.NoticeReport;
import com.uc.base.push.popup.PopupReceiver;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppContextProvider;

import java.io.Serializable;

public class PushReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        // Matches the delete broadcast that NoticeManager.buildNotification attaches to each
        // notice, whose payload sits under "notice_msg".
        String action = "com.uc.vmlite.notice.action.DELETE";
        if ("com.uc.vmlite.push.action.DELETE".equals(intent.getAction())) {
            this.handleTrumpetDelete(intent);
        } else if (action.equals(intent.getAction())) {
            this.handleNoticeDelete(intent);
        } else if ("process.daemon.receiver.alarm".equals(intent.getAction())) {
            this.ensurePushService(context, "alarm");
        } else {
            this.ensurePushService(context, "system_on_broadcast");
        }
    }

    private void handleTrumpetDelete(Intent intent) {
        TrumpetPushData trumpetPushData = null;
        try {
            intent.getStringExtra("push_name");
            // A missing extra leaves the value null, and a payload of another type throws
            // ClassCastException, which is caught; either way sendRemove below still runs, with
            // null.
            trumpetPushData = (TrumpetPushData) intent.getSerializableExtra("msg_content");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (trumpetPushData != null) {
            Analytics.getInstance().logEvent("del_push",
                    "id", Integer.valueOf(trumpetPushData.getId()),
                    "type", trumpetPushData.getType(),
                    "push_refer", trumpetPushData.getSource(),
                    "extra_info", trumpetPushData.getExtraInfo(),
                    "batch_id", trumpetPushData.getBatchId(),
                    "biz_id", trumpetPushData.getBizId());
        }
        PopupReceiver.sendRemove(AppContextProvider.getContext(), trumpetPushData);
    }

    private void handleNoticeDelete(Intent intent) {
        Serializable noticeExtra = null;
        try {
            intent.getStringExtra("push_name");
            noticeExtra = intent.getSerializableExtra("notice_msg");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The instanceof test also rejects null, so nothing is reported or removed when the extra
        // is missing or not an AbsPushData.
        if (noticeExtra instanceof AbsPushData) {
            AbsPushData absPushData = (AbsPushData) noticeExtra;
            NoticeReport.reportDelete(absPushData);
            PopupReceiver.sendRemove(AppContextProvider.getContext(), absPushData);
        }
    }

    /**
     * Wakes the push side only when no running service has the class name
     * com.uc.base.push.PushService. Any exception during the lookup also leads to a wake-up, so a
     * failed check always ends in wakeUp.
     */
    private void ensurePushService(Context context, String reason) {
        try {
            boolean found = false;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // Integer.MAX_VALUE asks for every entry the system is willing to return.
                for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
                    // Null entries map to "", which never matches the class name.
                    String clazz = service != null && service.service != null ? service.service.getClassName() : "";
                    if ("com.uc.base.push.PushService".equals(clazz)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                PushAliveHelper.wakeUp(context, reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushAliveHelper.wakeUp(context, reason);
        }
    }
}
