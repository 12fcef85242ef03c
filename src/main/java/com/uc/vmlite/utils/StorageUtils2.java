/*
 * Picks directories for images, movies and an app data folder. It prefers shared external storage
 * when mounted and falls back to the app's internal files directory. getCacheDir stores its answer
 * in PrefUtils under "app_base_path" and returns that stored value on every later call, even if
 * storage state has changed since.
 */
package com.uc.vmlite.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.uc.vmlite.common.BaseApplication;

import java.io.File;

public class StorageUtils2 {
    public static String getImagesDir() {
        String picPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            picPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            picPath = BaseApplication.getAppContext().getFilesDir().getAbsolutePath();
        }
        // 创建目录
        File dir = new File(picPath, "Images");
        if (!dir.exists()) {
            // mkdir creates only the last path level, and its result is ignored, so the path is
            // returned even if the folder was not made.
            dir.mkdir();
        }
        return dir.getAbsolutePath();
    }

    public static String getMoviesDir() {
        String picPath = "";

        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                picPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                picPath = BaseApplication.getAppContext().getFilesDir().getAbsolutePath();
            }
        } catch (Exception e) {
            // If querying external storage throws, internal storage is used instead.
            picPath = BaseApplication.getAppContext().getFilesDir().getAbsolutePath();
        }

        // 创建目录
        String moviePath = picPath + File.separator + "Movies";
        File dir = new File(moviePath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Returned without a trailing separator, unlike getCacheDir.
        return moviePath;
    }

    public static String getCacheDir(Context context) {
        String pathKey = "app_base_path";
        String path = PrefUtils.getString(pathKey, "");
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        String cachePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheFile;
            // Only on API 21 to 23 inside the channel process is the external cache path built by
            // hand; everywhere else getExternalCacheDir is used. Calling isChannelProcess here
            // also updates ProcessUtils' cached process type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.M || !ProcessUtils.isChannelProcess()) {
                cacheFile = context.getExternalCacheDir();
            } else {
                cacheFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/cache");
            }
            if (cacheFile != null && cacheFile.getParentFile() != null) {
                // Uses the parent of the cache dir, i.e. the app's own data directory, so "ElveRix"
                // sits beside "cache" rather than inside it.
                cachePath = cacheFile.getParentFile().getAbsolutePath();
            } else {
                cachePath = context.getFilesDir().getAbsolutePath();
            }
        } else {
            cachePath = context.getFilesDir().getAbsolutePath();
        }
        // Example: a cache dir of /storage/emulated/0/Android/data/<package>/cache gives
        // /storage/emulated/0/Android/data/<package>/ElveRix/, ending in a separator. The
        // directory itself is not created here.
        path = cachePath + File.separator + "ElveRix" + File.separator;
        PrefUtils.putString(pathKey, path);
        return path;
    }
}
