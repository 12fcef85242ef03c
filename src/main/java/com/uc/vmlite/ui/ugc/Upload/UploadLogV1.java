/*
 * Statistics helpers for the video upload pipeline. Upload-task lifecycle and save-record outcomes
 * are sent as Analytics events, while compose, process and upload-internal steps are sent through
 * LogWriter as ProduceEvent or PerformanceEvent. SDK-driven methods receive an UploadMasterInfo
 * and recover the app's UgcVideoInfo by parsing its clientInfos JSON. Most of them attach a
 * keyInfo JSON string built by getKeyInfo. When parsing yields null, several methods fall back to
 * -1, empty strings or the UploadMasterInfo's own counters instead of failing.
 */
package com.uc.vmlite.ui.ugc.Upload;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.PerformanceEvent;
import com.uc.elverix.mack.stats.ProduceEvent;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.mv.MvAnalytics;
import com.uc.vmlite.ui.ugc.status.upload.NetworkDetector;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.JsonUtils;
import com.uc.vmlite.utils.TextFormatUtils;
import com.elverix.base.network.NetworkFacade;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;

import org.json.JSONObject;

public class UploadLogV1 {
    /**
     * This method has no null guard, unlike the other task handlers: info must be non-null because
     * info.toString() is logged. fileSize comes from getFileSize, which gives 0 when clientInfos
     * doesn't yield a UgcVideoInfo.
     */
    static void onAddUploadTask(UploadMasterInfo info) {
        Analytics.getInstance().logEvent("ugc_video_generate_upload", "action", "add_task", "task", info.toString(), "fileSize", getFileSize(info));
    }

    /**
     * A null info is dropped without logging; stop and delete send the same timing, retry and
     * speed fields and differ only in action.
     */
    static void onStopUploadTask(UploadMasterInfo info) {
        if(info == null) {
            return;
        }
        Analytics.getInstance().logEvent("ugc_video_generate_upload", "action", "stop_task",
                    "totalUploadTime", info.totalUploadTime, "internalRetryTimes", info.internalRetryTimes,
                    "taskRetryTimes", info.taskRetryTimes, "uploadSpeed", info.uploadSpeed,
                    "keyInfo", getKeyInfo(info));
    }

    static void onDeleteUploadTask(UploadMasterInfo info) {
        if(info == null) {
            return;
        }
        Analytics.getInstance().logEvent("ugc_video_generate_upload", "action", "delete_task",
                    "totalUploadTime", info.totalUploadTime, "internalRetryTimes", info.internalRetryTimes,
                    "taskRetryTimes", info.taskRetryTimes, "uploadSpeed", info.uploadSpeed,
                    "keyInfo", getKeyInfo(info));
    }

    /**
     * Start carries only keyInfo, since no timing or retry figures are recorded at this point.
     */
    static void onStartUploadTask(UploadMasterInfo info) {
        if(info == null) {
            return;
        }
        Analytics.getInstance().logEvent("ugc_video_generate_upload", "action", "start_task",
                "keyInfo", getKeyInfo(info));
    }

    /**
     * Unlike stop and delete, success also records taskToken as a top-level field alongside
     * keyInfo.
     */
    static void onUploadSuccess(UploadMasterInfo info) {
        if(info == null) {
            return;
        }
        Analytics.getInstance().logEvent("ugc_video_generate_upload", "action", "upload_task_success",
                    "totalUploadTime", info.totalUploadTime, "internalRetryTimes", info.internalRetryTimes,
                    "taskRetryTimes", info.taskRetryTimes, "uploadSpeed", info.uploadSpeed,
                "keyInfo", getKeyInfo(info), "taskToken", info.taskToken);
    }

    static void onUploadFailed(UploadMasterInfo info, String error) {
        if(info == null) {
            return;
        }
        // Both the detector's probe result and NetworkFacade's connection flag and type name are
        // recorded, so a failure shows both views of the network.
        int detectNetType = NetworkDetector.getInstance().detectNetwork();
        Analytics.getInstance().logEvent("ugc_video_generate_upload", "action", "upload_task_fail",
                    "totalUploadTime", info.totalUploadTime, "internalRetryTimes", info.internalRetryTimes,
                    "taskRetryTimes", info.taskRetryTimes, "uploadSpeed", info.uploadSpeed,
                    "network_state", NetworkFacade.isConnected(), "network_name", NetworkFacade.getNetworkTypeName(),
                "detect_network", detectNetType, "message", error, "taskToken", info.taskToken,
                "keyInfo", getKeyInfo(info));
        // The same failure and raw error string are also reported through MvAnalytics.
        MvAnalytics.reportPostUploadError(info, error);
    }

    static void onSaveRecordRequest(String event, UploadMasterInfo info) {
        // info must be non-null; when parsing yields null, uid falls back to -1 and source to an
        // empty string, while task and keyInfo are still sent.
        UgcVideoInfo ugcVideoInfo = JsonUtils.fromJson(info.clientInfos, UgcVideoInfo.class);
        Analytics.getInstance().logEvent("save_record_request", "action", event, "uid",
                ugcVideoInfo != null ? ugcVideoInfo.uid : -1, "source", ugcVideoInfo != null?ugcVideoInfo.mFrom:"",
                "task", info.toString(), "taskToken", info.taskToken, "keyInfo", getKeyInfo(info));
    }

    static void onSaveRecordFail(UploadMasterInfo info, String warning) {
        // Called for SDK task warnings: the event is always "post_fail" with reason "upload
        // failed", and the warning text goes into message.
        UgcVideoInfo ugcVideoInfo = JsonUtils.fromJson(info.clientInfos, UgcVideoInfo.class);
        int detectNetType = NetworkDetector.getInstance().detectNetwork();
        // Retry counts prefer the parsed UgcVideoInfo values; if parsing yields null, info's own
        // internalRetryTimes and taskRetryTimes are used instead.
        Analytics.getInstance().logEvent("ugc_video_generate_back", "action", "post_fail",
                "uid", ugcVideoInfo != null?ugcVideoInfo.uid:-1, "source", ugcVideoInfo != null?ugcVideoInfo.mFrom:"",
                "video_id", ugcVideoInfo != null ?ugcVideoInfo.videoId:"",
                "reason", "upload failed", "network_state", NetworkFacade.isConnected(), "network_name", NetworkFacade.getNetworkTypeName(),
                    "detect_network", detectNetType, "message", warning,
                    "internal_retry_times", ugcVideoInfo != null ? ugcVideoInfo.internalRetryTimes : info.internalRetryTimes,
                    "task_retry_times", ugcVideoInfo != null ? ugcVideoInfo.taskRetryTimes : info.taskRetryTimes, "task", info.toString(),
                    "taskId", ugcVideoInfo != null ? ugcVideoInfo.id : "", "taskToken", info.taskToken, "keyInfo", getKeyInfo(info));
        // MvAnalytics also receives the parsed object, which may be null here.
        MvAnalytics.reportSaveRecordError(info, ugcVideoInfo, warning);
    }

    static void onSaveRecordSuccess(UploadMasterInfo info, String response) {
        UgcVideoInfo ugcVideoInfo = JsonUtils.fromJson(info.clientInfos, UgcVideoInfo.class);
        // If clientInfos doesn't yield a UgcVideoInfo, nothing at all is reported for the saved
        // record.
        if (ugcVideoInfo != null) {
            String videoId = "";
            // The server response is decrypted before being parsed as JSON. If decryption or
            // parsing throws, videoId stays "" and reporting still goes ahead with the empty id.
            String resp = AesCipher.decrypt(response);
            try {
                JSONObject jsonObject = new JSONObject(resp);
                videoId = jsonObject.optString("id");
                // The id is stored on the object parsed here, which is then passed to
                // MvAnalytics.reportPostSuccess.
                ugcVideoInfo.videoId = videoId;
            } catch (Exception e) {
                e.printStackTrace();
            }
            MvAnalytics.reportPostSuccess(videoId, ugcVideoInfo);
            // Bitrate, width, height and framerate are fixed at -1, and booleans become 1 or 0.
            // File.length() gives 0 for a missing file, but videoPath and coverImagePath must be
            // non-null, since new File(null) throws NullPointerException.
            Analytics.getInstance().logEvent("ugc_video_generate_back", "action", "post_success",
                    "source", ugcVideoInfo.mFrom, "uid", ugcVideoInfo.uid,
                    "video_id", videoId, "bitrate", -1, "width", -1, "height",
                    -1, "framerate", -1, "internal_retry_times", ugcVideoInfo.internalRetryTimes,
                    "task_retry_times", ugcVideoInfo.taskRetryTimes, "black_cover",
                    ugcVideoInfo.blackCover, "timeStayInEdit", ugcVideoInfo.timeStayInEditActivity,
                    "is_cutted", ugcVideoInfo.isCutted ? 1 : 0,
                    "cover_text", ugcVideoInfo.coverText, "cover_bubble", ugcVideoInfo.coverBubble,
                    "video_length", new File(ugcVideoInfo.videoPath).length(),
                    "cover_image_length", new File(ugcVideoInfo.coverImagePath).length(),
                    "filter", ugcVideoInfo.filters, "paster", ugcVideoInfo.usePaster,
                    "edit_title", !CommonUtils.isEmpty(ugcVideoInfo.title) ? 1 : 0,
                    "edit_cover", ugcVideoInfo.selfCoverImage ? 1 : 0,
                    "brightness", ugcVideoInfo.brightness, "bubble_type", ugcVideoInfo.bubbleType,
                    "effect_name", ugcVideoInfo.faceEffect, "sticker_effect", TextFormatUtils.nullToEmpty(ugcVideoInfo.stickerEffect),
                    "refer", ugcVideoInfo.refer, "beauty", ugcVideoInfo.recordBeauty, "taskId", info.id,
                    "keyInfo", getKeyInfo(info));
        }
    }

    /**
     * uid is taken from the logged-in user rather than from ugcVideoInfo; fileSize is measured
     * from videoPath when the event is built.
     */
    static void uploadInternalAddRequest(UgcVideoInfo ugcVideoInfo) {
        Analytics.getInstance().logEvent("ugc_video_generate", "action", "add_request", "source",
                ugcVideoInfo.mFrom, "uid",  LoginHelper.getUid(), "taskId", ugcVideoInfo.id,
                "md5", ugcVideoInfo.md5,
                "videoPath", ugcVideoInfo.videoPath, "fileSize", FileUtils2.getSize(ugcVideoInfo.videoPath));
    }

    /**
     * Sends the same fields as uploadInternalAddRequest, differing only in the "add_request_fail"
     * action.
     */
    static void uploadInternalAddRequestFailed(UgcVideoInfo ugcVideoInfo) {
        Analytics.getInstance().logEvent("ugc_video_generate", "action", "add_request_fail", "source",
                ugcVideoInfo.mFrom, "uid", LoginHelper.getUid(), "taskId", ugcVideoInfo.id,
                "md5", ugcVideoInfo.md5,
                "videoPath", ugcVideoInfo.videoPath, "fileSize", FileUtils2.getSize(ugcVideoInfo.videoPath));
    }

    /**
     * duet is "1" when mergeVideoId is non-empty and "0" otherwise; here uid comes from
     * ugcVideoInfo itself.
     */
    static void uploadInternalRequestUpload(UgcVideoInfo ugcVideoInfo) {
        Analytics.getInstance().logEvent("ugc_video_generate", "action", "request_upload", "source",
                ugcVideoInfo.mFrom, "uid", ugcVideoInfo.uid, "duet",
                (TextUtils.isEmpty(ugcVideoInfo.mergeVideoId)) ? "0" : "1", "taskId", ugcVideoInfo.id,
                "md5", ugcVideoInfo.md5,
                "fileSize", FileUtils2.getSize(ugcVideoInfo.videoPath));
    }

    /**
     * Private, and called only by statCombineError; type is always "edit", and processTime is sent
     * as a string.
     */
    private static void normalProcessError(UgcVideoInfo ugcVideoInfo, String errorMsg, long processTime) {
        Analytics.getInstance().logEvent("ugc_video_generate", "action", "process_fail",
                "from", ugcVideoInfo.mFrom, "type", "edit", "refer", ugcVideoInfo.refer, "uid", LoginHelper.getUid(),
                "error_msg", errorMsg, "process_time", String.valueOf(processTime),
                "taskId", ugcVideoInfo.id, "md5", ugcVideoInfo.md5, "videoPath", ugcVideoInfo.videoPath);
    }

    /**
     * Magic-template combine outcomes go to Analytics as "ugc_magic" events, while mvCombineLog
     * and combineLog write equivalent step logs through LogWriter.
     */
    public static void mvCombineSuccess(UgcVideoInfo ugcVideoInfo, long combineTime) {
        Analytics.getInstance().logEvent("ugc_magic", "action", "combine_success",
                "mould_id", ugcVideoInfo.mouldId, "mould_name", ugcVideoInfo.mouldName,
                "combine_time", combineTime, "md5", ugcVideoInfo.md5, "taskId", ugcVideoInfo.id,
                "videoPath", ugcVideoInfo.videoPath);
    }

    public static void mvCombineFail(UgcVideoInfo ugcVideoInfo, long combineTime) {
        Analytics.getInstance().logEvent("ugc_magic", "action", "combine_fail",
                    "mould_id", ugcVideoInfo.mouldId, "mould_name", ugcVideoInfo.mouldName,
                "combine_time", combineTime, "taskId", ugcVideoInfo.id,
                "md5", ugcVideoInfo.md5, "videoPath", ugcVideoInfo.videoPath);
    }

    /*-----------------------工作日志日志-------------------*/
    public static void mvCombineLog(String action, UgcVideoInfo videoInfo, long combineTime) {
        // Shorthand for the success case: errorCode 0 and an empty errorInfo.
        mvCombineLog(action, videoInfo, combineTime, 0, "");
    }

    /**
     * videoInfo must be non-null, since there is no guard here unlike combineLog; every numeric
     * value is stringified for ProduceEvent.addParam.
     */
    public static void mvCombineLog(String action, UgcVideoInfo videoInfo, long combineTime,
                                    int errorCode, String errorInfo) {
        ProduceEvent event = new ProduceEvent();
        event.setProduceModule("process_photo");
        event.setProduceAction(action);
        event.addParam("errorCode", String.valueOf(errorCode));
        event.addParam("errorInfo", errorInfo);
        event.addParam("mould_id", videoInfo.mouldId);
        event.addParam("mould_name", videoInfo.mouldName);
        event.addParam("combine_time", String.valueOf(combineTime));
        event.addParam("md5", videoInfo.md5);
        event.addParam("videoPath", videoInfo.videoPath);
        event.addParam("taskId", videoInfo.id);
        LogWriter.sendLog(event);
    }

    public static void combineLog(String action, UgcVideoInfo videoInfo, long combineTime) {
        // Same defaults as the short mvCombineLog overload: errorCode 0 and an empty errorInfo.
        combineLog(action, videoInfo, combineTime, 0, "");
    }

    public static void combineLog(String action, UgcVideoInfo videoInfo, long combineTime,
                                  int errorCode, String errorInfo) {
        // A null videoInfo is dropped without logging anything.
        if(videoInfo == null) {
            return;
        }
        ProduceEvent event = new ProduceEvent();
        event.setProduceModule("process");
        event.setProduceAction(action);
        event.addParam("errorCode", String.valueOf(errorCode));
        event.addParam("errorInfo", errorInfo);
        event.addParam("process_time", String.valueOf(combineTime));
        event.addParam("record_type", String.valueOf(videoInfo.recordType));
        event.addParam("from", videoInfo.mFrom);
        event.addParam("md5", videoInfo.md5);
        event.addParam("videoPath", videoInfo.videoPath);
        event.addParam("taskId", videoInfo.id);
        LogWriter.sendLog(event);
    }

    /**
     * Wraps normalProcessError with a fixed error message, passing diffTime as the process time.
     */
    public static void statCombineError(UgcVideoInfo ugcVideoInfo, long diffTime) {
        normalProcessError(ugcVideoInfo, "video process error", diffTime);
    }

    /**
     * Only the caller's message is attached; the module and action are fixed.
     */
    static void statFileLess1KB(String message) {
        ProduceEvent event = new ProduceEvent();
        event.setProduceModule("process");
        event.setProduceAction("file_size_less_1KB");
        event.addParam("msg", message);
        LogWriter.sendLog(event);
    }

    /**
     * info must be non-null because taskToken is read unconditionally. A parse exception is only
     * logged to Logcat, and the event still goes out with just msg and taskToken.
     */
    static void statOnUploadImpProcess(String id, UploadMasterInfo info, String message) {
        UgcVideoInfo ugcVideoInfo = null;
        try {
            ugcVideoInfo = JsonUtils.fromJson(info.clientInfos, UgcVideoInfo.class);
        } catch (Exception e) {
            Log.e("UploadLogV1 ", "statOnUploadImpProcess, e:" + message + " " + e.getMessage());
        }
        ProduceEvent event = new ProduceEvent();
        event.setProduceModule("upload_Imp");
        event.setProduceAction(id);
        event.addParam("msg", message);
        event.addParam("taskToken", info.taskToken);
        if(ugcVideoInfo != null) {
            event.addParam("md5", ugcVideoInfo.md5);
            event.addParam("taskId", ugcVideoInfo.id);
            event.addParam("videoPath", ugcVideoInfo.videoPath);
            event.addParam("fileSize", String.valueOf(FileUtils2.getSize(ugcVideoInfo.videoPath)));
        }
        LogWriter.sendLog(event);
    }

    /**
     * Returns the size of the video at the parsed videoPath, or 0 when parsing throws or yields
     * null.
     */
    private static long getFileSize(UploadMasterInfo info) {
        UgcVideoInfo ugcVideoInfo = null;
        try {
            ugcVideoInfo = JsonUtils.fromJson(info.clientInfos, UgcVideoInfo.class);
        } catch (Exception e) {
            Log.e("UploadLogV1", "getFileSize:" + e.getMessage());
        }
        if(ugcVideoInfo != null) {
            return FileUtils2.getSize(ugcVideoInfo.videoPath);
        }
        return 0;
    }

    /**
     * Builds a compact JSON identity for a task, for example
     * {"taskToken":…,"taskId":…,"md5":…,"videoPath":…,"fileSize":"1024"}, with fileSize as a
     * string; it returns "" when parsing fails.
     */
    private static String getKeyInfo(UploadMasterInfo info) {
        UgcVideoInfo ugcVideoInfo = null;
        try {
            ugcVideoInfo = JsonUtils.fromJson(info.clientInfos, UgcVideoInfo.class);
        } catch (Exception e) {
            Log.e("UploadLogV1", "getKeyInfo:" + e.getMessage());
        }
        if(ugcVideoInfo != null) {
            JsonObject object = new JsonObject();
            object.addProperty("taskToken", info.taskToken);
            object.addProperty("taskId", ugcVideoInfo.id);
            object.addProperty("md5", ugcVideoInfo.md5);
            object.addProperty("videoPath", ugcVideoInfo.videoPath);
            object.addProperty("fileSize", String.valueOf(FileUtils2.getSize(ugcVideoInfo.videoPath)));
            return object.toString();
        }
        return "";
    }

    static void repeatTask(UgcVideoInfo info) {
        // Logged as a PerformanceEvent under module "upload_v2", not as a ProduceEvent like the
        // other LogWriter helpers.
        PerformanceEvent event = new PerformanceEvent();
        event.setModule("upload_v2");
        event.setAction("repeat_task");
        event.addParam("id", info.id);
        event.addParam("videoPath", info.videoPath);
        event.addParam("srcVideoPath", info.srcVideoPath);
        // Only recordType 5 maps to "mv"; any other value, for example 1, is logged as "tap".
        event.addParam("recordType", info.recordType == 5 ? "mv" : "tap");
        // state is turned into a string by concatenating it with an empty string.
        event.addParam("upload_state", "" + info.state);
        event.addParam("uid", info.uid);
        LogWriter.sendLog(event);
    }
}
