/*
 * Finds the app's private data directory and normalizes directory paths so they end in a single
 * '/'.
 */
package com.uc.vmlite.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 作用: 应用路径
 */

public class AppPathUtils {
    /**
     * 获取应用数据目录
     *
     * @param context Context
     * @return String appDataDir
     */
    public static String getAppDataDir(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        String path;
        if (info.dataDir != null) {
            path = info.dataDir;
        } else {
            // Fallback when dataDir is unset, built from the package name. normalizeDirPath then
            // collapses the doubled trailing slash this produces.
            path = "/data/data/" + info.packageName + "/";
        }
        return normalizeDirPath(path);
    }

    /**
     * 标准格式的目录路径：尾部以 '/' 结尾
     *
     * @param path 目录路径
     * @return 标准格式的目录路径
     */
    public static String normalizeDirPath(String path) {
        // Example: "/data/app " is trimmed and becomes "/data/app/". "/data/app/" becomes
        // "/data/app//" and the check below drops one slash. Null gives "/".
        path = (path == null) ? "/" : path.trim() + "/";
        final int length = path.length();
        if (length > 2 && path.charAt(length - 2) == '/') {
            path = path.substring(0, length - 1);
        }
        return path;
    }
}
