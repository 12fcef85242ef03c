/*
 * Logs download-related analytics through the shared Analytics instance; each call names an event
 * and then passes alternating key and value arguments. Most methods log the download_video event
 * with a fixed action string and a refer value from the caller. reportUgcVideoAction instead logs
 * ugc_video with an action the caller chooses, and the two message methods log bare event names
 * with no parameters. Nothing is cached, so every call sends one event at once and calls may come
 * in any order.
 */
package com.uc.vmlite.ui.ugc.download;

import com.uc.vmlite.common.Analytics;

import java.util.List;

public class DownloadVideoReport {

    /**
     * The only download_video event here that is sent without a refer value.
     */
    public static void reportDownloadButtonClick() {
        Analytics.getInstance().logEvent(
                "download_video",
                "action", "download_btn_click"
        );
    }

    /**
     * A fileType of 2 is reported as picture, and every other value, unknown ones included, as
     * video; for example fileType 1 gives type=video. channelType is sent as a number.
     */
    public static void reportVideoClick(String refer, String videoId, int fileType, int channelType) {
        String type = "video";
        if (fileType == 2)
            type = "picture";
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "video_id", videoId,
                "channel_type", channelType,
                "type", type,
                "action", "click_video"
        );
    }

    public static void reportDownloadTryAgain(String refer, String videoId) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "video_id", videoId,
                "action", "download_try_again"
        );
    }

    public static void reportShareVideo(String refer) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "share_video"
        );
    }

    /**
     * The count is passed as an int, so the event carries the number of deleted items, for example
     * delete_video_cnt=4 after deleting four.
     */
    public static void reportDeleteVideo(String refer, int count) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "delete_video_cnt", count,
                "action", "delete_video"
        );
    }

    public static void reportEditButtonClick(String refer) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "click_edit_btn"
        );
    }

    public static void reportOfflineVideo(String refer) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "offline_video"
        );
    }

    /**
     * Records a multi-item share along with the number of shared items under count.
     */
    public static void reportShareVideosMulti(String refer, int count) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "share_video_multi",
                "count", count
        );
    }

    /**
     * Separate video and image counts let one show event describe a mixed list; for example 5
     * videos and 2 images give video_num=5 and img_num=2.
     */
    public static void reportShowItem(String refer, int videoNum, int imgNum) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "show_item",
                "video_num", videoNum,
                "img_num", imgNum
        );
    }

    public static void reportFilterChannelClick(String refer) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "click_filter_channel"
        );
    }

    /**
     * Joins the channel types into one comma-separated string: [1, 3, 5] becomes "1,3,5", a single
     * entry has no comma, and an empty list gives an empty string. The list must not be null,
     * because size() is called on it.
     */
    public static void reportChannelTypeWindow(String refer, List<Integer> channelTypes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < channelTypes.size(); ++i) {
            sb.append(channelTypes.get(i));
            if (i < channelTypes.size() - 1)
                sb.append(",");
        }
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "channel_type", sb.toString(),
                "action", "channel_type_window"
        );
    }

    public static void reportBlankPageShow(String refer) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "blank_page"
        );
    }

    public static void reportDownloadVideoShow(String refer) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "download_video_show"
        );
    }

    public static void reportUgcVideoAction(String action, String refer, String videoId) {
        Analytics.getInstance().logEvent(
                "ugc_video",
                "action", action,
                "refer", refer,
                "video_id", videoId
        );
    }

    public static void reportFriendsStatusShow(String refer) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "friends_status_show"
        );
    }

    public static void reportFriendsStatusClick(String refer) {
        Analytics.getInstance().logEvent(
                "download_video",
                "refer", refer,
                "action", "friends_status_click"
        );
    }

    public static void reportDownloadMessageShow() {
        Analytics.getInstance().logEvent("download_message_show");
    }

    public static void reportDownloadMessageClick() {
        Analytics.getInstance().logEvent("download_message_click");
    }

}
