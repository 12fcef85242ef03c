/*
 * Builds stats events for the photo MV flow and hands each to LogWriter: page-view events on
 * entering and leaving the photo MV and recording pages, a click event for the entrance, and
 * produce events for template clicks, template downloads, posting and upload failures. Each method
 * fills a new event, adds string parameters and sends it at once, so no state is kept between
 * calls. Numbers are turned into text with String.valueOf before they are added.
 */
package com.uc.vmlite.mv;

import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.stats.PageViewEvent;
import com.uc.elverix.mack.stats.ProduceEvent;
import com.uc.vmlite.ui.ugc.status.upload.NetworkDetector;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.elverix.base.network.NetworkFacade;

public class MvAnalytics {

    /**
     * Paired with reportPhotoMvExit under the same page name; entry goes out through sendEvent
     * while exit goes through sendRawEvent.
     */
    static void reportPhotoMvEnter() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("rec_photo_mv");
        LogWriter.sendEvent(event);
    }

    static void reportPhotoMvExit() {
        PageViewEvent event = new PageViewEvent();
        event.setPage("rec_photo_mv");
        LogWriter.sendRawEvent(event);
    }

    /**
     * Same page name and parameters as reportRecordingExit; only the LogWriter method differs,
     * sendEvent here and sendRawEvent there.
     */
    public static void reportRecordingEnter(String mouldId, String mouldName) {
        PageViewEvent event = new PageViewEvent();
        event.setPage("rec_mv_recording");
        event.addParam("mould_id", mouldId);
        event.addParam("mould_name", mouldName);
        LogWriter.sendEvent(event);
    }

    public static void reportRecordingExit(String mouldId, String mouldName) {
        PageViewEvent event = new PageViewEvent();
        event.setPage("rec_mv_recording");
        event.addParam("mould_id", mouldId);
        event.addParam("mould_name", mouldName);
        LogWriter.sendRawEvent(event);
    }

    public static void reportEntranceClick(String from) {
        ClickEvent event = new ClickEvent();
        event.setClickAction("click_photo_mv_entrance");
        event.setClickModule("mv");
        event.addParam("from", from);
        LogWriter.sendLog(event);
    }

    /**
     * The action comes from the caller, such as "click_play" from a cover tap or
     * "click_startmaking" and "click_mould_cover" from opening the editor; the position is the
     * adapter position sent as text, so 3 becomes "3".
     */
    static void reportMouldClick(String action, String mouldId, int position, String mouldName) {
        ProduceEvent event = new ProduceEvent();
        event.setPage("rec_mv_recording");
        event.setProduceModule("mv");
        event.setProduceAction(action);
        event.addParam("mould_id", mouldId);
        event.addParam("mould_pos", String.valueOf(position));
        event.addParam("mould_name", mouldName);
        LogWriter.sendLog(event);
    }

    /**
     * The three download reports share page, module and template parameters and differ only in the
     * action and in the name of the elapsed-time key; downloadMillis is sent unchanged, so 1500
     * goes out as "1500".
     */
    public static void reportDownloadSuccess(String mouldId, String mouldName, long downloadMillis) {
        ProduceEvent event = new ProduceEvent();
        event.setPage("rec_mv_recording");
        event.setProduceModule("mv");
        event.setProduceAction("download_success");
        event.addParam("mould_id", mouldId);
        event.addParam("mould_name", mouldName);
        event.addParam("download_succ_time", String.valueOf(downloadMillis));
        LogWriter.sendLog(event);
    }

    public static void reportDownloadCancel(String mouldId, String mouldName, long downloadMillis) {
        ProduceEvent event = new ProduceEvent();
        event.setPage("rec_mv_recording");
        event.setProduceModule("mv");
        event.setProduceAction("download_cancel");
        event.addParam("mould_id", mouldId);
        event.addParam("mould_name", mouldName);
        event.addParam("download_cancel_time", String.valueOf(downloadMillis));
        LogWriter.sendLog(event);
    }

    public static void reportDownloadFail(String mouldId, String mouldName, long downloadMillis) {
        ProduceEvent event = new ProduceEvent();
        event.setPage("rec_mv_recording");
        event.setProduceModule("mv");
        event.setProduceAction("download_fail");
        event.addParam("mould_id", mouldId);
        event.addParam("mould_name", mouldName);
        event.addParam("download_fail_time", String.valueOf(downloadMillis));
        LogWriter.sendLog(event);
    }

    /**
     * The two counts are sent under selected_img_count and default_picture_cnt, the same keys
     * reportPostSuccess fills from UgcVideoInfo.
     */
    public static void reportPost(String mouldId, String mouldName, int selectedPhotos, int defaultPhotos) {
        ProduceEvent event = new ProduceEvent();
        event.setPage("rec_mv_recording");
        event.setProduceModule("mv");
        event.setProduceAction("post");
        event.addParam("mould_id", mouldId);
        event.addParam("mould_name", mouldName);
        event.addParam("selected_img_count", String.valueOf(selectedPhotos));
        event.addParam("default_picture_cnt", String.valueOf(defaultPhotos));
        LogWriter.sendLog(event);
    }

    /**
     * Nothing is sent for a null videoInfo. A recordType of 5 marks the module as "mv"; any other
     * value, such as 0, gives "tap".
     */
    public static void reportPostSuccess(String postId, UgcVideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        ProduceEvent event = new ProduceEvent();
        event.setProduceModule(videoInfo.recordType == 5 ? "mv" : "tap");
        event.setPage("ugc_for_you");
        event.setProduceAction("post_success");
        event.addParam("video_id", postId);
        event.addParam("record_type", String.valueOf(videoInfo.recordType));
        event.addParam("mould_id", videoInfo.mouldId);
        event.addParam("mould_name", videoInfo.mouldName);
        event.addParam("selected_img_count", String.valueOf(videoInfo.mouldImgCount));
        event.addParam("default_picture_cnt", String.valueOf(videoInfo.mouldImgAllCount));
        LogWriter.sendLog(event);
    }

    /**
     * Returns without sending when videoInfo is null. The reason is always the fixed text "upload
     * failed"; the caller's message, the network state, both retry counts from videoInfo and the
     * text form of ret go alongside it.
     */
    public static void reportSaveRecordError(UploadMasterInfo ret, UgcVideoInfo videoInfo, String msg) {
        if (videoInfo == null) {
            return;
        }
        // The network probe runs before the event is built, and its numeric result is sent as
        // detect_network.
        int detect = NetworkDetector.getInstance().detectNetwork();
        ProduceEvent event = new ProduceEvent();
        event.setProduceModule(videoInfo.recordType == 5 ? "mv" : "tap");
        event.setProduceAction("save_record_error");
        event.addParam("uid", videoInfo.uid);
        event.addParam("source", videoInfo.mFrom);
        event.addParam("video_id", videoInfo.videoId);
        event.addParam("reason", "upload failed");
        // Connected is sent as "1" and not connected as "0".
        event.addParam("network_state", NetworkFacade.isConnected() ? "1" : "0");
        event.addParam("network_name", NetworkFacade.getNetworkTypeName());
        event.addParam("detect_network", String.valueOf(detect));
        event.addParam("message", msg);
        event.addParam("internal_retry_times", String.valueOf(videoInfo.internalRetryTimes));
        event.addParam("task_retry_times", String.valueOf(videoInfo.taskRetryTimes));
        event.addParam("task", ret.toString());
        LogWriter.sendLog(event);
    }

    /**
     * Unlike the other produce reports this one sets no page or module; total time, retry counts
     * and speed all come from ret rather than from a UgcVideoInfo.
     */
    public static void reportPostUploadError(UploadMasterInfo ret, String msg) {
        int detect = NetworkDetector.getInstance().detectNetwork();
        ProduceEvent event = new ProduceEvent();
        event.setProduceAction("post_upload_error");
        event.addParam("totalUploadTime", String.valueOf(ret.totalUploadTime));
        event.addParam("internalRetryTimes", String.valueOf(ret.internalRetryTimes));
        event.addParam("taskRetryTimes", String.valueOf(ret.taskRetryTimes));
        event.addParam("uploadSpeed", String.valueOf(ret.uploadSpeed));
        event.addParam("network_state", NetworkFacade.isConnected() ? "1" : "0");
        event.addParam("network_name", NetworkFacade.getNetworkTypeName());
        event.addParam("detect_network", String.valueOf(detect));
        event.addParam("message", msg);
        event.addParam("task", ret.toString());
        LogWriter.sendLog(event);
    }
}
