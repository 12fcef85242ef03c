/*
 * Turns push-service facts into Analytics.logEvent calls, passing parameters as alternating
 * name/value arguments. Startup facts share the single event name push_service_start, and each
 * call sends only its own parameter group: start source, notification permission, per-category
 * switches or the device id. Alive-time averages go out as push_alive. Arrival and ignore of
 * TrumpetPushData go out as push_arrive and push_ignore.
 */
package com.uc.base.push.stat;

import com.uc.base.push.bean.TrumpetPushData;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.StringUtils;

public class PushEventReporter {
    public static void reportServiceSource(String source) {
        Analytics.getInstance().logEvent("push_service_start", "source", source);
    }

    public static void reportNotificationPerm(boolean enable) {
        // The boolean is sent as the string "1" or "0" rather than as a boolean value.
        Analytics.getInstance().logEvent("push_service_start", "notification_perm", enable ? "1" : "0");
    }
    public static void reportNotificationSwitches() {
        // All seven switches go in one event, each read from AppConfig with true as the second
        // argument.
        Analytics.getInstance().logEvent("push_service_start",
                "ntf_like", AppConfig.getConfigBool("ntf_like", true),
                "ntf_follow", AppConfig.getConfigBool("ntf_follow", true),
                "ntf_comment", AppConfig.getConfigBool("ntf_comment", true),
                "ntf_reply", AppConfig.getConfigBool("ntf_reply", true),
                "ntf_post", AppConfig.getConfigBool("ntf_post", true),
                "ntf_video", AppConfig.getConfigBool("ntf_video", true),
                "ntf_message", AppConfig.getConfigBool("ntf_message", true));
    }

    public static void reportAliveTime(long aliveTime) {
        // computeAverage returns 0 when no finished day is on disk, so nothing is logged in that
        // case.
        if (aliveTime == 0) {
            return;
        } else {
            Analytics.getInstance().logEvent("push_alive", "avg_alive", aliveTime);
        }
    }

    public static void reportArrive(final TrumpetPushData data, String source) {
        // data must be non-null because its getters are called directly. Optional fields that
        // StringUtils.isEmpty accepts are sent as "".
        Analytics.getInstance().logEvent("push_arrive",
                "id", data.getId(),
                "type", data.getType(),
                "push_refer", data.getSource(),
                "extra_info", StringUtils.isEmpty(data.getExtraInfo()) ? "" : data.getExtraInfo(),
                "batch_id", StringUtils.isEmpty(data.getBatchId()) ? "" : data.getBatchId(),
                "biz_id", StringUtils.isEmpty(data.getBizId()) ? "" : data.getBizId(),
                "source", source
        );
    }

    public static void reportIgnore(final TrumpetPushData data) {
        // Unlike push_arrive, this event carries neither push_refer nor a source argument.
        Analytics.getInstance().logEvent("push_ignore",
                "id", data.getId(),
                "type", data.getType(),
                "extra_info", StringUtils.isEmpty(data.getExtraInfo()) ? "" : data.getExtraInfo(),
                "batch_id", StringUtils.isEmpty(data.getBatchId()) ? "" : data.getBatchId(),
                "biz_id", StringUtils.isEmpty(data.getBizId()) ? "" : data.getBizId()
        );
    }

    public static void reportAndroidId(String id) {
        Analytics.getInstance().logEvent("push_service_start", "android_id", id);
    }
}
