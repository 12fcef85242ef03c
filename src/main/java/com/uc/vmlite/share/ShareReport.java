/*
 * Static helpers that each build a ClickEvent under module "play" and send it through LogWriter.
 * They record share clicks, download clicks and share status, tagging each with the share source,
 * video id and share type.
 */
package com.uc.vmlite.share;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;

public class ShareReport {

    /**
     * These fields are public and not final, so any code can reassign them.
     */
    public static String playRight = "play_right";
    public static String picRight = "pic_right";
    public static String playMore = "play_more";
    public static String picMore = "pic_more";
    public static String postTop = "post_top";
    public static String singleColLRight = "single_col_l_right";
    public static String singlePicRight = "single_pic_right";

    /**
     * The action is always "click_share".
     */
    public static void reportShareClick(String shareSource, String clickItemVideoId, String model) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setClickModule("play");
        clickEvent.setClickAction("click_share");
        clickEvent.addParam("share_source", shareSource);
        clickEvent.addParam("video_id", clickItemVideoId);
        clickEvent.addParam("share_type", model);
        LogWriter.sendLog(clickEvent);
    }

    /**
     * The caller supplies the action; download_type is always "share".
     */
    public static void reportDownloadClick(String action, String shareSource, String clickItemVideoId, String model) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setClickModule("play");
        clickEvent.setClickAction(action);
        clickEvent.addParam("download_type", "share");
        clickEvent.addParam("video_id", clickItemVideoId);
        clickEvent.addParam("share_source", shareSource);
        clickEvent.addParam("share_type", model);
        LogWriter.sendLog(clickEvent);
    }

    /**
     * The action is always "share", and the caller's status goes into share_status.
     */
    public static void reportShareStatus(String shareStatus, String shareSource, String clickItemVideoId, String model) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setClickModule("play");
        clickEvent.setClickAction("share");
        clickEvent.addParam("video_id", clickItemVideoId);
        clickEvent.addParam("share_source", shareSource);
        clickEvent.addParam("share_type", model);
        clickEvent.addParam("share_status", shareStatus);
        LogWriter.sendLog(clickEvent);
    }
}
