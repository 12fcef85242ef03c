/*
 * Sends page-view statistics for the video pages. Each enter method builds a PageViewEvent for a
 * fixed page name and sends it with LogWriter.sendEvent, and the matching exit method sends an
 * event for the same name through LogWriter.sendRawEvent. The detail-play page is also tracked by
 * onDetailEnter and onDetailExit. These attach referral parameters read from ReferStore and share
 * one static flag, so that enter and exit alternate.
 */
package com.uc.base.tracker;

import android.app.Activity;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.PageViewEvent;
import com.uc.elverix.mack.util.LogUtils;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.DetailPlayStats.PageEventTracker;
import com.elverix.base.util.CommonUtils;

public class UgcTracker {
    /**
     * Process-wide flag shared by all activities; onDetailEnter sets it and onDetailExit clears
     * it.
     */
    private static boolean detailEntered;

    /**
     * Enter event for a page name chosen by the caller.
     */
    public static void trackEnter(String page){
        PageViewEvent event = new PageViewEvent();
        event.setPage(page);
        LogWriter.sendEvent(event);
    }

    /**
     * Exit counterpart of trackEnter, sent through the raw path.
     */
    public static void trackExit(String page){
        PageViewEvent event = new PageViewEvent();
        event.setPage(page);
        LogWriter.sendRawEvent(event);
    }

    public static void trackFollowingEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_following");
        LogWriter.sendEvent(event);
    }

    public static void trackFollowingExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_following");
        LogWriter.sendRawEvent(event);
    }

    public static void trackForYouEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_for_you");
        LogWriter.sendEvent(event);
    }

    public static void trackForYouExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_for_you");
        LogWriter.sendRawEvent(event);
    }

    public static void trackStatusEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_status");
        LogWriter.sendEvent(event);
    }

    public static void trackStatusExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_status");
        LogWriter.sendRawEvent(event);
    }

    public static void trackOfflineEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("offline_videos");
        LogWriter.sendEvent(event);
    }

    public static void trackOfflineExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("offline_videos");
        LogWriter.sendRawEvent(event);
    }

    public static void trackDownloadEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("my_download");
        LogWriter.sendEvent(event);
    }

    public static void trackDownloadExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("my_download");
        LogWriter.sendRawEvent(event);
    }

    /**
     * Uses the same page name as onDetailEnter but adds no parameters and leaves detailEntered
     * unchanged.
     */
    public static void trackDetailPlayEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("detailplay");
        LogWriter.sendEvent(event);
    }

    public static void trackDetailPlayExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("detailplay");
        LogWriter.sendRawEvent(event);
    }

    public static void trackHashtagEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("hashtag_collections");
        LogWriter.sendEvent(event);
    }

    public static void trackHashtagExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("hashtag_collections");
        LogWriter.sendRawEvent(event);
    }

    public static void trackTrendingEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("trending_topics");
        LogWriter.sendEvent(event);
    }

    public static void trackTrendingExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("trending_topics");
        LogWriter.sendRawEvent(event);
    }

    public static void trackNotificationsEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("notifications");
        LogWriter.sendEvent(event);
    }

    public static void trackNotificationsExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("notifications");
        LogWriter.sendRawEvent(event);
    }

    public static void trackSettingsEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_settings");
        LogWriter.sendEvent(event);
    }

    public static void trackSettingsExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_settings");
        LogWriter.sendRawEvent(event);
    }

    /**
     * Only the enter event carries profile_type; the exit event has just the page name.
     */
    public static void trackProfileEnter(String profileType) {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_profile");
        event.addParam("profile_type",profileType);
        LogWriter.sendEvent(event);
    }

    public static void trackProfileExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("ugc_profile");
        LogWriter.sendRawEvent(event);
    }

    public static void onDetailEnter(Activity activity) {
        // A second enter before an exit is ignored, so repeated calls send one event.
        if (detailEntered)
            return;
        String referPage = ReferStore.getString(activity, "enter_page");
        // Example: when enter_page is empty for this activity, the current refer page is stored,
        // and the next enter reads back that stored value instead of asking LogUtils again.
        if (CommonUtils.isEmpty(referPage)) {
            referPage = LogUtils.getReferPage();
            ReferStore.putString(activity, "enter_page", referPage);
        }
        PageViewEvent event = new PageViewEvent();
        event.setPage("detailplay");
        event.addParam("pv_group_id", ReferStore.getString(activity, "pv_group_id"));
        event.addParam("enter_page",referPage);
        LogWriter.sendEvent(event);

        // Reported only on the first enter, after the guard above.
        PageEventTracker.reportValidPageShow(activity);
        detailEntered = true;
    }

    public static void onDetailExit(Activity activity, UGCVideo data) {
        // An exit without a matching enter sends nothing.
        if (!detailEntered)
            return;
        PageViewEvent event = new PageViewEvent();
        event.setPage("detailplay");
        event.addParam("pv_group_id", ReferStore.getString(activity, "pv_group_id"));
        // Exit takes enter_page from VideoContentUtils rather than from the value onDetailEnter
        // stored.
        event.addParam("enter_page", VideoContentUtils.getEnterPage(activity));
        // Only the exit event carries the video-specific report parameters built from data.
        event.addParams(VideoContentUtils.buildReportParams(activity, data));
        LogWriter.sendRawEvent(event);
        detailEntered = false;
    }
}
