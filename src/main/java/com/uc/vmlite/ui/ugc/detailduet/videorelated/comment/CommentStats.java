/*
 * Logs comment-panel analytics using a shared static context of video id, refer, scene, abtag and
 * zipper. setBaseParams should be called before any report, because until then these fields are
 * empty strings, and afterwards they keep the last video's values until the next call. Most
 * actions log twice: a shorter event under ugc_video and a fuller one under ugc_video_comment with
 * scene, abtag and zipper added. Comment show logs only under ugc_video. Request, fail click,
 * emoji and ipl counts log only under ugc_video_comment. The emoji and ipl reports build a string
 * map, so the counted keys sit beside the base params. The two entrance reports send a single
 * entrance_click pair with no base params at all.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment;

import android.text.TextUtils;

import com.uc.vmlite.common.Analytics;

import java.util.HashMap;
import java.util.Map;

public class CommentStats {

    /**
     * Static and shared by all callers, so whichever setBaseParams call ran last decides the
     * values every later report carries.
     */
    private static String videoId = "";
    private static String refer = "";
    private static String abtag = "";
    private static String zipper = "";
    private static String scene = "";

    /**
     * Overwrites all five fields together; passing null stores null, which then goes into every
     * later event.
     */
    public static void setBaseParams(String videoId, String refer, String scene, String abtag, String zipper) {
        CommentStats.videoId = videoId;
        CommentStats.refer = refer;
        CommentStats.scene = scene;
        CommentStats.abtag = abtag;
        CommentStats.zipper = zipper;
    }

    /**
     * A null or empty item returns without logging; otherwise fail_trig is "1" for a failed
     * operation and "0" otherwise, in both events.
     */
    public static void reportOperateComment(String item, boolean isFailed) {
        if (TextUtils.isEmpty(item)) {
            return;
        }
        Analytics.getInstance().logEvent("ugc_video",
                "action", "ugc_operate_comment",
                "item", item,
                "refer", refer,
                "video_id", videoId,
                "fail_trig", isFailed ? "1" : "0");
        Analytics.getInstance().logEvent("ugc_video_comment",
                "action", "ugc_operate_comment",
                "item", item,
                "refer", refer,
                "scene", scene,
                "video_id", videoId,
                "abtag", abtag,
                "zipper", zipper,
                "fail_trig", isFailed ? "1" : "0");
    }

    /**
     * Logged under ugc_video only, unlike the other comment actions.
     */
    public static void reportCommentShow() {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "ugc_comment_show",
                "refer", refer,
                "scene", scene,
                "video_id", videoId,
                "abtag", abtag,
                "zipper", zipper);
    }

    /**
     * The input argument is sent as the "way" value in both events.
     */
    public static void reportStartComment(String input) {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "ugc_start_comment",
                "refer", refer,
                "video_id", videoId,
                "way", input);
        Analytics.getInstance().logEvent("ugc_video_comment",
                "action", "ugc_start_comment",
                "refer", refer,
                "scene", scene,
                "video_id", videoId,
                "abtag", abtag,
                "zipper", zipper,
                "way", input);
    }

    /**
     * Delegates to reportSend with the ugc_send_comment action, so the two events share
     * reportSend's key set.
     */
    public static void reportSendComment(String text, int length) {
        reportSend("ugc_send_comment", text, length);
    }

    /**
     * message_type is 0 for null or empty text and 1 otherwise, sent as a number; emoji and ipl
     * are sent as "1" or "0" strings.
     */
    public static void reportSendSuccess(String text, int length, boolean usedEmoji, boolean usedIpl) {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "ugc_succ_send_comment",
                "refer", refer,
                "video_id", videoId,
                "message_type", TextUtils.isEmpty(text) ? 0 : 1,
                "Character_length", length,
                "emoji", usedEmoji ? "1" : "0",
                "ipl", usedIpl ? "1" : "0");
        Analytics.getInstance().logEvent("ugc_video_comment",
                "action", "ugc_succ_send_comment",
                "refer", refer,
                "video_id", videoId,
                "scene", scene,
                "message_type", TextUtils.isEmpty(text) ? 0 : 1,
                "Character_length", length,
                "abtag", abtag,
                "zipper", zipper,
                "emoji", usedEmoji ? "1" : "0",
                "ipl", usedIpl ? "1" : "0");
    }

    /**
     * The failure text from msg is logged as-is next to message_type.
     */
    public static void reportSendFail(String text, String msg) {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "ugc_fail_send_comment",
                "refer", refer,
                "video_id", videoId,
                "message_type", TextUtils.isEmpty(text) ? 0 : 1,
                "msg", msg);
        Analytics.getInstance().logEvent("ugc_video_comment",
                "action", "ugc_fail_send_comment",
                "refer", refer,
                "scene", scene,
                "video_id", videoId,
                "message_type", TextUtils.isEmpty(text) ? 0 : 1,
                "msg", msg,
                "abtag", abtag,
                "zipper", zipper);
    }

    /**
     * Used for the plain send action; it differs from the success report only in omitting the
     * emoji and ipl flags.
     */
    private static void reportSend(String action, String text, int length) {
        Analytics.getInstance().logEvent("ugc_video",
                "action", action,
                "refer", refer,
                "video_id", videoId,
                "message_type", TextUtils.isEmpty(text) ? 0 : 1,
                "Character_length", length);
        Analytics.getInstance().logEvent("ugc_video_comment",
                "action", action,
                "refer", refer,
                "video_id", videoId,
                "scene", scene,
                "message_type", TextUtils.isEmpty(text) ? 0 : 1,
                "Character_length", length,
                "abtag", abtag,
                "zipper", zipper);
    }

    /**
     * Logged only under ugc_video_comment. The way argument names the page that was requested.
     */
    public static void reportRequest(long duration, String way) {
        // duration is passed through unchanged in whatever unit the caller measured.
        Analytics.getInstance().logEvent("ugc_video_comment",
                "action", "request",
                "refer", refer,
                "video_id", videoId,
                "scene", scene,
                "abtag", abtag,
                "zipper", zipper,
                "duration", duration,
                "way", way);
    }

    /**
     * is_reply separates failed replies ("1") from failed top-level comments ("0").
     */
    public static void reportFailClick(boolean isReply) {
        Analytics.getInstance().logEvent("ugc_video_comment",
                "action", "fail_click",
                "is_reply", isReply ? "1" : "0",
                "refer", refer,
                "video_id", videoId,
                "scene", scene,
                "abtag", abtag,
                "zipper", zipper);
    }

    /**
     * A null map throws on isEmpty, and an empty map logs nothing. Counts are put after the base
     * params, so a counted key such as "refer" would overwrite that param; {"smile":3} adds
     * smile="3".
     */
    public static void reportEmojiCount(Map<String, Integer> statistics) {
        if (statistics.isEmpty()) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put("action", "emoji");
        args.put("refer", refer);
        args.put("video_id", videoId);
        args.put("scene", scene);
        args.put("abtag", abtag);
        args.put("zipper", zipper);
        for (String key : statistics.keySet()) {
            args.put(key, String.valueOf(statistics.get(key)));
        }
        Analytics.getInstance().logEventMap("ugc_video_comment", args);
    }

    /**
     * Same construction as reportEmojiCount, with the action "ipl".
     */
    public static void reportIplCount(Map<String, Integer> statistics) {
        if (statistics.isEmpty()) {
            return;
        }
        Map<String, String> args = new HashMap<>();
        args.put("action", "ipl");
        args.put("refer", refer);
        args.put("video_id", videoId);
        args.put("scene", scene);
        args.put("abtag", abtag);
        args.put("zipper", zipper);
        for (String key : statistics.keySet()) {
            args.put(key, String.valueOf(statistics.get(key)));
        }
        Analytics.getInstance().logEventMap("ugc_video_comment", args);
    }
    /**
     * Sends only the entrance_click key, with "classical" as its value, and none of the stored
     * base params.
     */
    public static void reportEntranceClassical() {
        Analytics.getInstance().logEvent("ugc_video_comment", "entrance_click", "classical");
    }
    public static void reportEntranceIpl() {
        Analytics.getInstance().logEvent("ugc_video_comment", "entrance_click", "ipl");
    }
}
