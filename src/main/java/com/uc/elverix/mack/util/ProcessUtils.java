/*
 * Finds the running process's name, caches it in a static field and falls back to "unknown". The
 * name is looked up in ActivityManager's list of running processes first, then read from
 * /proc/<pid>/cmdline. The result becomes part of log ids and log directory paths.
 */
package com.uc.elverix.mack.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.uc.elverix.mack.AppContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtils {

    private static String cachedProcessName;

    public static String getCurrentProcessName() {
        String name = cachedProcessName;
        // Any non-empty result, including "unknown", is cached, so a failed lookup is not retried
        // later in the process.
        if (TextUtils.isEmpty(name)) {
            name = getProcessName(android.os.Process.myPid());
            cachedProcessName = name;
        }
        return name;
    }
    public static String getProcessName(int pid) {
        // Without a context there is no ActivityManager, so "unknown" is returned without trying
        // /proc either.
        if(AppContext.getInstance().getContext() == null) {
            return "unknown";
        }
        ActivityManager am = ((ActivityManager) AppContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfoList = null;
        if (am != null) {
            try {
                // Any exception from the system call is ignored, and the code falls through to the
                // cmdline read.
                processInfoList = am.getRunningAppProcesses();
            } catch (Exception ignored) {
            }
        }
        String processName = null;
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(processName)) {
            BufferedReader cmdlineReader = null;
            try {
                cmdlineReader = new BufferedReader(new InputStreamReader(
                        new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
                processName = cmdlineReader.readLine();
                if (processName != null) {
                    // cmdline arguments are separated by NUL characters, and String.trim removes
                    // those from the ends along with whitespace.
                    processName = processName.trim();
                }
            } catch (IOException ignored) {
            } finally {
                if (cmdlineReader != null) {
                    try {
                        cmdlineReader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // Empty or null after both lookups gives "unknown", so callers never receive null.
        return TextUtils.isEmpty(processName) ? "unknown" : processName;
    }
}
