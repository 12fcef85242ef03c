/*
 * Sends upload statistics as PerformanceEvent logs under module upload_v2 through LogWriter. Task
 * add and remove events carry the queue size and a compact JSON listing each queued item's id,
 * paths and whether its source video file exists; SDK events are forwarded with their own name and
 * parameters.
 */
package com.uc.vmlite.ui.ugc.Upload;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.PerformanceEvent;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频上传统计上报。
 */
class UploadStatReporter {

    static void reportAddTask(UploadTask task, List<UploadTask> taskList) {
        PerformanceEvent event = new PerformanceEvent();
        event.setModule("upload_v2");
        event.setAction("add_task");
        // The size counts every entry passed in, including entries left out of the JSON for having
        // no video info.
        event.addParam("size", "" + CommonUtils.sizeOf(taskList));
        event.addParam("tasks", buildTasksJson(taskList));
        LogWriter.sendLog(event);

    }

    static void reportRemoveTask(UploadTask task, List<UploadTask> taskList) {
        PerformanceEvent event = new PerformanceEvent();
        event.setModule("upload_v2");
        event.setAction("remove_task");
        event.addParam("size", "" + CommonUtils.sizeOf(taskList));
        event.addParam("tasks", buildTasksJson(taskList));
        LogWriter.sendLog(event);
    }

    static void reportAddInternal(UgcVideoInfo ugcVideoInfo) {
        PerformanceEvent event = new PerformanceEvent();
        event.setModule("upload_v2");
        event.setAction("add_internal");
        LogWriter.sendLog(event);
    }

    /**
     * Used by the SDK event listener in UploadImp; the SDK's event name becomes the action, and
     * its parameters are added only when CommonUtils.isEmpty reports them non-empty.
     */
    static void reportEvent(String action, Map<String, String> params) {
        PerformanceEvent event = new PerformanceEvent();
        event.setModule("upload_v2");
        event.setAction(action);
        if (!CommonUtils.isEmpty(params)) {
            event.addParams(params);
        }
        LogWriter.sendLog(event);
    }

    /**
     * A list that CommonUtils.isEmpty reports empty yields an empty string, not []; a non-empty
     * list whose entries all lack video info yields [].
     */
    private static String buildTasksJson(List<UploadTask> list) {
        List<ReportItem> taskList = new ArrayList<>();
        if (!CommonUtils.isEmpty(list)) {
            for (UploadTask t : list) {
                if (t.ugcVideoInfo == null) {
                    continue;
                }
                ReportItem item = new ReportItem();
                item.id = t.ugcVideoInfo.id;
                item.videoPath = t.ugcVideoInfo.videoPath;
                item.srcVideoPath = t.ugcVideoInfo.srcVideoPath;
                // Checked while the event is built, so the value reflects whether the source file
                // exists at report time.
                item.srcVideoExists = FileUtils2.fileExists(t.ugcVideoInfo.srcVideoPath);
                taskList.add(item);
            }
            return new Gson().toJson(taskList);
        }
        return "";
    }


    // JSON keys stay "a" to "d" as reported.
    static class ReportItem {
        @SerializedName("a")
        String id;
        @SerializedName("b")
        String videoPath;
        @SerializedName("c")
        String srcVideoPath;
        @SerializedName("d")
        boolean srcVideoExists;
    }
}
