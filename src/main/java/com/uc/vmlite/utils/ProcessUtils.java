/*
 * Finds the name of the running process and classifies it as the app's main process or one of two
 * sub-processes, judged by the suffix after the package name. The name is looked up once and
 * cached in sProcessName. Each of the three is*Process checks compares against it and writes its
 * verdict into the shared sProcessType. A positive verdict lets later calls of that same check
 * return at once. Because every check overwrites sProcessType with its own type or UNKNOWN, a
 * negative check clears a positive verdict cached by another check.
 */
package com.uc.vmlite.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.uc.vmlite.common.BaseApplication;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtils {
    private final static String TAG = "ProcessUtil";
    /**
     * Holds the resolved name, including the "unknown" fallback, which is non-empty and so is
     * cached as well.
     */
    private static String sProcessName = null;
    /**
     * Verdict of whichever is*Process check ran last; only a matching positive verdict is used as
     * a shortcut.
     */
    private static ProcessType sProcessType = ProcessType.UNKNOWN;

    private enum ProcessType {
        MAIN, CHANNEL, UPLOAD, UNKNOWN
    }

    /**
     * The first call resolves the name for this process's pid; later calls return the cached
     * value. Threads racing here may each resolve it, and all arrive at the same name.
     */
    public static String getCurrentProcessName() {
        String processName = sProcessName;
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameByPid(android.os.Process.myPid());
            sProcessName = processName;
        }
        return processName;
    }

    /**
     * Tries ActivityManager's list of running app processes first and stops at the first entry
     * whose pid matches. If that yields nothing, reads /proc/<pid>/cmdline, whose arguments are
     * NUL-separated; trim strips trailing NUL bytes because they are below U+0020. Read errors are
     * ignored, and "unknown" is returned when both sources come up empty.
     */
    public static String getProcessNameByPid(int pid) {
        String processName = null;
        ActivityManager manager = (ActivityManager) BaseApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(processName)) {
            BufferedReader cmdlineReader = null;
            try {
                cmdlineReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
                processName = cmdlineReader.readLine();
                if (null != processName) {
                    processName = processName.trim();
                }
            } catch (IOException e) {
            } finally {
                if (cmdlineReader != null) {
                    try {
                        cmdlineReader.close();
                    } catch (IOException e) {
                        // no-op
                    }
                }
            }
        }
        return TextUtils.isEmpty(processName) ? "unknown" : processName;
    }

    public static boolean isMainProcess() {
        if (sProcessType == ProcessType.MAIN) {
            return true;
        }
        boolean issMainProcess = false;
        try {
            String processName = getCurrentProcessName();
            // The main process is the one whose name equals the package name exactly, with no ":"
            // suffix.
            if (!StringUtils.isEmpty(processName) && processName.equals(BaseApplication.getAppContext().getPackageName())) {
                issMainProcess = true;
            }
            sProcessType = issMainProcess ? ProcessType.MAIN : ProcessType.UNKNOWN;
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return issMainProcess;
    }

    public static boolean isChannelProcess() {
        if (sProcessType == ProcessType.CHANNEL) {
            return true;
        }
        boolean sisChannelProcess = false;
        try {
            String processName = getCurrentProcessName();
            if (!StringUtils.isEmpty(processName) && processName.endsWith(":channel")) {
                sisChannelProcess = true;
            }
            sProcessType = sisChannelProcess ? ProcessType.CHANNEL : ProcessType.UNKNOWN;
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return sisChannelProcess;
    }

    public static boolean isUploadProcess() {
        if (sProcessType == ProcessType.UPLOAD) {
            return true;
        }
        boolean visUploadProcess = false;
        try {
            String processName = getCurrentProcessName();
            if (!StringUtils.isEmpty(processName) && processName.endsWith(":rainbow")) {
                visUploadProcess = true;
            }
            sProcessType = visUploadProcess ? ProcessType.UPLOAD : ProcessType.UNKNOWN;
        } catch (Throwable e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return visUploadProcess;
    }
}
