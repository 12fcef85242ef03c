/*
 * Static helpers that log push-notice lifecycle events (reach, ignore, show, click, duplicate,
 * delete) to Analytics. Each event carries the shared parameter array from buildParams. Show,
 * click and delete events are also sent to PushReporter with channel and "INTERACT" labels.
 */
package com.uc.base.push.notice;

import com.uc.base.push.bean.AbsPushData;
import com.uc.base.push.stat.PushReporter;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.utils.StringUtils;

public class NoticeReport {

    public static void reportReach(AbsPushData absPushData) {
        // Reach and ignore events add source=fcm after the shared parameters.
        Analytics.getInstance().logEvent("notice_reach", buildParams(absPushData), "source", "fcm");
    }

    public static void reportIgnore(AbsPushData absPushData) {
        Analytics.getInstance().logEvent("notice_ignore", buildParams(absPushData), "source", "fcm");
    }

    public static void reportShow(AbsPushData absPushData) {
        Analytics.getInstance().logEvent("notice_show", buildParams(absPushData));
        PushReporter.reportShow(absPushData, "DATA", "INTERACT");
    }

    public static void reportClick(AbsPushData absPushData, boolean clickNotification) {
        // push_class is "NOTIFICATION" for a notification click and empty otherwise, while
        // PushReporter gets "NOTIFICATION" or "DATA".
        Analytics.getInstance().logEvent("notice_click", buildParams(absPushData), "push_class",
            clickNotification ? "NOTIFICATION" : "");
        PushReporter.reportClick(absPushData, clickNotification ? "NOTIFICATION" : "DATA", "INTERACT");
    }

    public static void reportDuplicate(AbsPushData absPushData) {
        Analytics.getInstance().logEvent("notice_duplicate", buildParams(absPushData));
    }

    public static void reportDelete(AbsPushData absPushData) {
        Analytics.getInstance().logEvent("notice_del", buildParams(absPushData));
        PushReporter.reportRemove(absPushData, "DATA", "INTERACT");
    }

    /**
     * Alternating key/value pairs; a null or empty extra_info is sent as "".
     */
    private static Object[] buildParams(AbsPushData abstractPushData) {
        return new Object[] {
            "mtype", abstractPushData.getBizType(),
            "seq", abstractPushData.getSeq(),
            "notice_refer", abstractPushData.getSource(),
            "batch_id", abstractPushData.getBatchId(),
            "biz_id", abstractPushData.getBizId(),
            "extra_info", StringUtils.isEmpty(abstractPushData.getExtraInfo()) ? "" : abstractPushData.getExtraInfo()
        };
    }
}
