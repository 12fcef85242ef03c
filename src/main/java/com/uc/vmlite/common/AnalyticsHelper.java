/*
 * Helpers for analytics: a map of common parameters, copying alternating key/value arrays into a
 * LogEvent, reporting boot state and log-directory size through LogWriter, and building the log
 * ids used in Analytics entries.
 */
package com.uc.vmlite.common;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.LogEvent;
import com.uc.elverix.mack.stats.PerformanceEvent;
import com.uc.elverix.mack.stats.TaskEvent;
import com.uc.elverix.mack.util.LogDirs;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.UtdidManager;
import com.uc.vmlite.utils.ProcessUtils;
import com.uc.vmlite.utils.TextFormatUtils;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    /**
     * source is always set; version_code is set only when the appCode config is non-empty.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(AppLaunchTracker.getSource()));
        if (!CommonUtils.isEmpty("200507084353")) {
            params.put("build_time", "200507084353");
        }
        String versionCode = AppConfig.getConfig("appCode");
        if (!CommonUtils.isEmpty(versionCode)) {
            params.put("version_code", versionCode);
        }
        return params;
    }

    /**
     * Reads params as key, value, key, value, and ignores a trailing odd element. A length of 5
     * adds pairs (0,1) and (2,3); a length under 2 adds nothing. String.valueOf writes null keys
     * or values as "null".
     */
    public static void fillParams(LogEvent logEvent, Object[] params) {
        if (params == null || params.length / 2 == 0) {
            return;
        }
        int size = params.length / 2;
        for (int i = 0; i != size; i++) {
            logEvent.addParam(String.valueOf(params[i * 2]), String.valueOf(params[i * 2 + 1]));
        }
    }

    static void reportBootState(boolean oldStatus, boolean newStatus) {
        PerformanceEvent event = new PerformanceEvent();
        event.setModule("app_boot");
        event.setAction("cold_boot");
        event.addParam("oldState", TextFormatUtils.booleanToString(oldStatus));
        event.addParam("newStatus", TextFormatUtils.booleanToString(newStatus));
        LogWriter.sendLog(event);
    }

    /**
     * Reports nothing when the log directory is missing, has a total size of zero or less, or has
     * no entries. The count covers direct children only, files and folders alike.
     */
    public static void reportLogFiles() {
        File logFiles = new File(LogDirs.getLogDir(AppContextProvider.getContext()));
        long fileSize = FileUtils2.getSize(LogDirs.getLogDir(AppContextProvider.getContext()));
        if (!logFiles.exists() || fileSize <= 0) {
            return;
        }
        File[] childFiles = logFiles.listFiles();
        if (CommonUtils.isEmpty(childFiles)) {
            return;
        }
        int childCount = childFiles.length;
        String fileName = logFiles.getName();
        reportLogFileStats(fileName, fileSize, childCount);
    }

    private static void reportLogFileStats(String fileName, long fileSize, int childCount) {
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setAction("logFile");
        taskEvent.setTaskModule("logFile");
        taskEvent.addParam("fileName", fileName);
        taskEvent.addParam("fileLength", String.valueOf(fileSize));
        // childFileSize carries the child count, not a size.
        taskEvent.addParam("childFileSize", String.valueOf(childCount));
        LogWriter.sendLog(taskEvent);
    }

    /**
     * The stored last time seeds a sequence. With none stored, the current milliseconds are used;
     * after that, each call adds one to the stored value, for example 5000, then 5001 and 5002,
     * whatever the clock says. The id joins the process name, UtdidManager.getUtdid() and this
     * number with underscores. Analytics calls it from inside its synchronized dispatch methods.
     */
    static String createLogId() {
        long logTime;
        long lastTime = AppPrefs.getLastLogTime().longValue();
        if (lastTime == 0) {
            logTime = System.currentTimeMillis();
        } else {
            logTime = lastTime + 1;
        }
        AppPrefs.setLastLogTime(logTime);
        return ProcessUtils.getCurrentProcessName() + "_" + UtdidManager.getUtdid() + "_" + logTime;
    }
}
