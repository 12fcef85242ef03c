/*
 * Sends analytics for the Trumpet push pipeline: pull requests (trigger, success, failure),
 * storage (save, save failure), display (show, show failure) and what later happened to a push
 * (click, expiry, duplicate). The three request reports are sent only when AppConfig.debugMode is
 * on or the appid config differs from one fixed id string. The show, click, expiry and duplicate
 * events share the same trailing fields, with an empty extra_info, batch_id or biz_id sent as "".
 * Show and click are also forwarded to PushReporter. The last three methods report items and
 * actions through NetStats instead of Analytics.
 */
package com.uc.base.push.trumpet;

import com.uc.base.net.NetStats;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.stat.PushReporter;
import com.uc.base.push.PushUtils;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.StringUtils;

public class TrumpetReporter {

    /* 统计请求触发 */
    public static void reportRequestTrigger(String source) {
        // The comparison ignores case; a null appid is not equal to the fixed string, so such a
        // build does report.
        if (AppConfig.debugMode || !("com.uc.vmlite.app.gp".equalsIgnoreCase(AppConfig.getConfig("appid")))) {
            Analytics.getInstance().logEvent("trumpet", "action",
                    "trumpet_req_trig", "source", source, "time_stamp",
                    System.currentTimeMillis());
        }
    }

    /* 统计请求成功 */
    public static void reportRequestSuccess(String source) {
        if (AppConfig.debugMode || !("com.uc.vmlite.app.gp".equalsIgnoreCase(AppConfig.getConfig("appid")))) {
            Analytics.getInstance()
                    .logEvent("trumpet", "action",
                            "trumpet_req_suc", "source", source, "time_stamp",
                            System.currentTimeMillis());
        }
    }

    /* 统计请求错误 */
    public static void reportRequestFail(String source, Exception e) {
        // e must be non-null because its message is read directly.
        if (AppConfig.debugMode || !("com.uc.vmlite.app.gp".equalsIgnoreCase(AppConfig.getConfig("appid")))) {
            Analytics.getInstance()
                    .logEvent("trumpet", "action",
                            "trumpet_req_fail", "source", source, "err_msg",
                            e.getMessage());
        }
    }

    /* 统计trumpet消息保存 */
    public static void reportSave(TrumpetPushData push) {
        Analytics.getInstance().logEvent("trumpet", "action",
                "trumpet_save", "id", push.getId(), "push_refer", push.getSource());
    }

    /**
     * code is sent unchanged as the reason field.
     */
    public static void reportSaveFail(TrumpetPushData push, int code) {
        // 记录没有保存成功的消息
        Analytics.getInstance().logEvent("trumpet", "action", "trumpet_save_fail", "id", push.getId(),
                "type", push.getType(), "push_refer", push.getSource(),
                "reason", code);
    }

    /**
     * Unlike the other reports, push may be null here; id and type then go out as empty strings,
     * and action comes after them rather than first.
     */
    public static void reportShowFail(TrumpetPushData push, int code) {
        Analytics.getInstance().logEvent("trumpet", "id", push != null ? push.getId() : "",
                "type", push != null ? push.getType() : "",
                "action", "trumpet_show_fail", "reason", code);
    }

    /* 上报显示push */
    public static void reportShow(TrumpetPushData push, boolean isImgSucc, boolean isNotificationDisplay) {
        // time_stamp is taken when this report runs. is_fg is "1" when the app is in the
        // foreground at that moment, else "0".
        Analytics.getInstance().logEvent("push_show", "id", push.getId(),
                "type", push.getType(), "img_succ", isImgSucc,
                "ntfp", isNotificationDisplay,
                "push_refer", push.getSource(), "extra_info",
                StringUtils.isEmpty(push.getExtraInfo()) ? "" : push.getExtraInfo(),
                "batch_id",
                StringUtils.isEmpty(push.getBatchId()) ? "" : push.getBatchId(),
                "biz_id",
                StringUtils.isEmpty(push.getBizId()) ? "" : push.getBizId(),
                "time_stamp", System.currentTimeMillis(),
                "abtag", push.getAbTag(),
                "is_fg", PushUtils.isAppInForeground(BaseApplication.getAppContext()) ? "1" : "0");
        // A show is always forwarded to PushReporter with DATA as its show type, while a click
        // picks NOTIFICATION or DATA from its argument.
        PushReporter.reportShow(push, "DATA", "CONTENT");
    }

    /* 上报trumpet消息点击行为 */
    public static void reportClick(TrumpetPushData push, boolean isNotification) {
        Analytics.getInstance().logEvent("click_push", "id", push.getId(),
                "type", push.getType(), "push_refer", push.getSource(),
                "extra_info", StringUtils.isEmpty(push.getExtraInfo()) ? "" : push.getExtraInfo(),
                "batch_id", StringUtils.isEmpty(push.getBatchId()) ? "" : push.getBatchId(),
                "biz_id", StringUtils.isEmpty(push.getBizId()) ? "" : push.getBizId(),
                "time_stamp", System.currentTimeMillis(),
                "abtag", push.getAbTag());
        // true gives NOTIFICATION and false gives DATA.
        String showType = isNotification ? "NOTIFICATION" : "DATA";
        PushReporter.reportClick(push, showType, "CONTENT");
    }

    /* 上报trumpet消息过期行为 */
    public static void reportExpired(TrumpetPushData push) {
        Analytics.getInstance().logEvent("push_expired", "id", push.getId(),
                "type", push.getType(), "push_refer", push.getSource(),
                "extra_info", StringUtils.isEmpty(push.getExtraInfo()) ? "" : push.getExtraInfo(),
                "batch_id", StringUtils.isEmpty(push.getBatchId()) ? "" : push.getBatchId(),
                "biz_id", StringUtils.isEmpty(push.getBizId()) ? "" : push.getBizId(),
                "time_stamp", System.currentTimeMillis(),
                "abtag", push.getAbTag());
    }

    /* 上报trumpet消息重复行为 */
    public static void reportDuplicated(TrumpetPushData push) {
        Analytics.getInstance().logEvent("push_duplicated", "id", push.getId(),
                "type", push.getType(), "push_refer", push.getSource(),
                "extra_info", StringUtils.isEmpty(push.getExtraInfo()) ? "" : push.getExtraInfo(),
                "batch_id", StringUtils.isEmpty(push.getBatchId()) ? "" : push.getBatchId(),
                "biz_id", StringUtils.isEmpty(push.getBizId()) ? "" : push.getBizId(),
                "time_stamp", System.currentTimeMillis(),
                "abtag", push.getAbTag());
    }

    /* 上报push行为 */
    public static void reportPushEvent(UGCVideo ugcVideo, TrumpetPushData data) {
        // itemId is recoId_itemId: reco r1 and item 42 give "r1_42". A null data leaves it empty
        // and nothing is reported. With data present, the underscore alone makes it non-empty, so
        // NetStats is called even when both ids are empty, and a null reco id becomes the text
        // null.
        String itemId = "";
        if (data != null) {
            itemId = data.getRecoId() + "_" + data.getItemId();
        }
        if (!StringUtils.isEmpty(itemId)) {
            // The video's cdata serves as the title; without a video the title is empty.
            String title = ugcVideo != null ? ugcVideo.getCdata() : "";
            NetStats.reportItem(itemId, null, title, "Push");
        }
    }

    /**
     * Both action reports pass showType first and id second; the FCM variant differs only by the
     * fcm label in the fifth argument.
     */
    public static void reportPushAction(String id, String showType) {
        NetStats.reportAction(showType, id, null, null, null, null);
    }

    public static void reportFcmPushAction(String id, String showType) {
        NetStats.reportAction(showType, id, null, null, "fcm", null);
    }

}
