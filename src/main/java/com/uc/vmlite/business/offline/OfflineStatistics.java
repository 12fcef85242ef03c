/*
 * Sends offline-video analytics events. Each static method logs one event named offline_video
 * through the shared Analytics instance, passing key/value pairs as alternating arguments. The
 * show event adds the caller's refer, and the video click adds the clicked video's id.
 */
package com.uc.vmlite.business.offline;

import com.uc.vmlite.common.Analytics;

public class OfflineStatistics {

    public static void reportShow(String refer) {
        Analytics.getInstance().logEvent("offline_video", "refer", refer, "action", "show");
    }

    public static void reportWatchNowClick() {
        // Both dialog buttons share the dialog_click action and differ only in the type value, so
        // click counts split by type.
        Analytics.getInstance().logEvent("offline_video", "action", "dialog_click", "type", "watch_now");
    }

    public static void reportCancelClick() {
        Analytics.getInstance().logEvent("offline_video", "action", "dialog_click", "type", "cancel");
    }

    public static void reportDownloadOk() {
        Analytics.getInstance().logEvent("offline_video", "action", "download_ok");
    }

    public static void reportDialogShow() {
        Analytics.getInstance().logEvent("offline_video", "action", "dialog_show");
    }

    public static void reportNotificationClick() {
        Analytics.getInstance().logEvent("offline_video", "action", "notification_click");
    }

    public static void reportVideoClick(String videoId) {
        Analytics.getInstance().logEvent("offline_video", "video_id", videoId, "action", "click_videos");
    }

    public static void reportNotificationShow() {
        Analytics.getInstance().logEvent("offline_video", "action", "notification_show");
    }
}
