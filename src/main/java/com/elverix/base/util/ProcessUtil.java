/*
 * Finds the name of the current process and tells whether it is the upload process. The name comes
 * from the system's list of running app processes, then from the process's /proc cmdline file, and
 * is "unknown" when both give nothing. The current process's result is cached for later calls.
 */
package com.elverix.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elverix.base.app.AppContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class ProcessUtil {

    private static String cachedProcessName = null;

    private enum ProcessType {
        MAIN, CHANNEL, UPLOAD, UNKNOWN, DAEMON, T,WEB
    }

    private static ProcessType processType = ProcessType.UNKNOWN;

    /**
     * 返回当前进程名
     *
     * @return 进程名
     */
    public static String getProcessName() {
        // Only an empty cache triggers a lookup. Since the lookup never returns empty, the first
        // result, "unknown" included, is kept for the life of the process.
        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = getProcessNameByPid(android.os.Process.myPid());
        }
        return cachedProcessName;
    }

    /**
     * 根据pid 获取进程名
     *
     * @param pid pid
     * @return 进程名
     */
    public static String getProcessNameByPid(int pid) {
        String processName = "";
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List runningProcesses = manager.getRunningAppProcesses();
        if (runningProcesses != null) {
            Iterator iterator = runningProcesses.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) iterator
                        .next();
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(processName)) {
            String cmdLinePath = "/proc/" + pid + "/cmdline";
            BufferedReader cmdlineReader = null;
            try {
                cmdlineReader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(cmdLinePath), "iso-8859-1"));
                // ISO-8859-1 maps every byte to one character, so reading never fails on decoding.
                // trim also drops trailing NUL characters, since it strips every character at or
                // below a space.
                processName = cmdlineReader.readLine();
                if (processName != null) {
                    processName = processName.trim();
                }
            } catch (IOException e) {
                // ignore
            } finally {
                try {
                    if (cmdlineReader != null) {
                        cmdlineReader.close();
                    }
                } catch (IOException closeIOE) {
                }
            }
        }
        return TextUtils.isEmpty(processName) ? "unknown" : processName;
    }

    public static boolean isUploadProcess() {
        // Only a positive answer is cached. Otherwise the type is reset to UNKNOWN, and the suffix
        // check runs again on each call using the cached process name.
        if (processType == ProcessType.UPLOAD)
            return true;

        boolean ret = false;
        try {
            String pname = getProcessName();
            if (!CommonUtils.isEmpty(pname)) {
                ret = pname.endsWith(":rainbow");
            }
            processType = ret ? ProcessType.UPLOAD : ProcessType.UNKNOWN;
        } catch (Throwable e) {
            Log.e("ProcessUtil", Log.getStackTraceString(e));
        }
        return ret;
    }

}
