/*
 * Works out where log files go, as a per-process "log" folder under the app's files directory.
 * Each path is computed once and kept in a volatile static field.
 */
package com.uc.elverix.mack.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class LogDirs {

    private static volatile String logDir;
    private static volatile String baseDir;
    public static String getLogDir(Context context) {
        if (TextUtils.isEmpty(logDir)) {
            // Example: a base of "/files/" and a process named "app:svc" give
            // "/files/log/app:svc/". Each process gets its own folder.
            logDir = getBaseDir(context) + "log" + File.separator + ProcessUtils.getCurrentProcessName() + File.separator;
        }

        return logDir;
    }
    private static String getBaseDir(Context context) {
        if (TextUtils.isEmpty(baseDir)) {
            try {
                // External storage is preferred. If it returns null or throws, the internal files
                // directory is used instead.
                if (null != context.getExternalFilesDir(null)) {
                    baseDir = context.getExternalFilesDir(null) + File.separator;
                } else {
                    baseDir = context.getFilesDir() + File.separator;
                }
            } catch (Exception e) {
                baseDir = context.getFilesDir() + File.separator;
            }
        }

        return baseDir;
    }
}
