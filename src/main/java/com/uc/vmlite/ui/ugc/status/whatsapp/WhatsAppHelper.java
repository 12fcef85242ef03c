/*
 * Saves media into shared storage, checks whether a video was already saved, and wraps small
 * platform tasks: launching a package, media scanning, reading image bounds, and two one-shot
 * flags kept in app config. Images are copied to the share manager's download path, and every
 * other source goes to a lazily created Movies folder under a name built from the video id's hash.
 * exportVideo and isVideoSaved build the destination the same way and share ensureMoviesDir with
 * its cached moviesDirPath. After a successful copy the destination is broadcast to the media
 * scanner.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.share.ShareManager;
import com.uc.vmlite.share.ShareTypes;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.FileUtils2;

import java.io.File;

public class WhatsAppHelper {
    /**
     * Movies folder path with a trailing separator; it is empty until ensureMoviesDir first runs
     * and is then reused for the rest of the process.
     */
    private static String moviesDirPath;

    public static boolean exportVideo(String srcPath, UGCVideo video) {
        // Without an id there is nothing to hash into a file name, so the export is refused before
        // any copy.
        if (video == null || TextUtils.isEmpty(video.getId())) return false;

        String dstPath = null;
        if (isImageFile(srcPath)) {
            dstPath = ShareManager.getInstance().getDefaultSharePath(ShareTypes.ShareChannel.Download, video);
        }

        else {
            ensureMoviesDir();
            // Math.abs of the hash gives a digit-only name, e.g. an id hashing to -123 becomes
            // ElveRixLite_wa_123.mp4; ids with equal hashes map to one file, and Integer.MIN_VALUE
            // stays negative after Math.abs.
            dstPath = moviesDirPath + "ElveRixLite_wa_" + Math.abs(video.getId().hashCode()) + ".mp4";
        }
        boolean result = FileUtils2.copyFile(srcPath, dstPath);
        // Scanning only after a successful copy keeps the media store from indexing a path that
        // may not exist.
        if (result) scanMediaFile(dstPath);
        return result;
    }

    public static boolean isVideoSaved(UGCVideo video) {
        // Needs a non-null video; here the branch is chosen from the id's extension rather than
        // from a source path.
        if (TextUtils.isEmpty(video.getId())) return false;
        String dstPath = null;

        //These two sets of paths must be the same as exportVideo
        if (isImageFile(video.getId())) {
            dstPath = ShareManager.getInstance().getDefaultSharePath(ShareTypes.ShareChannel.Download, video);
        }

        else {
            ensureMoviesDir();
            dstPath = moviesDirPath + "ElveRixLite_wa_" + Math.abs(video.getId().hashCode()) + ".mp4";
        }
        return FileUtils2.pathExists(dstPath);
    }

    private static void ensureMoviesDir() {
        // Resolves only once; later calls return at once because the cached path is no longer
        // empty.
        if (!TextUtils.isEmpty(moviesDirPath)) return;
        String parentDir;
        // Without mounted external storage the folder falls back to app-private files storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        else {
            parentDir = BaseApplication.getAppContext().getFilesDir().getAbsolutePath();
        }
        String moviesPath = parentDir + File.separator + "Movies";

        File moviesDir = new File(moviesPath);
        if (!moviesDir.exists()) {
            // mkdir makes only the last level, and the path is cached whether or not creation
            // succeeds.
            moviesDir.mkdir();
        }
        // The trailing separator lets callers append a file name directly.
        moviesDirPath = moviesPath + File.separator;
    }

    public static boolean isWhatsAppInstalled() {
        return DeviceUtils.isPackageInstalled(BaseApplication.getAppContext(), "com.whatsapp");
    }

    public static void openWhatsApp() {
        Context appContext = BaseApplication.getAppContext();
        Intent intent;
        try {
            // Any exception from the lookup or the launch is swallowed, so on failure the call
            // simply does nothing.
            intent = appContext.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            appContext.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Matching ignores case; video and image extensions both count.
     */
    public static boolean isMediaFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // Each check lowercases the path first, so "Clip.MKV" or "a.Mp4" match; images count as
        // media through isImageFile.
        return path.toLowerCase().endsWith(".mp4") ||
               isImageFile(path) ||
                path.toLowerCase().endsWith(".3gp") ||
                path.toLowerCase().endsWith(".wmv") ||
                path.toLowerCase().endsWith(".avi") ||
                path.toLowerCase().endsWith(".flv") ||
                path.toLowerCase().endsWith(".f4v") ||
                path.toLowerCase().endsWith(".mpeg") ||
                path.toLowerCase().endsWith(".mov") ||
                path.toLowerCase().endsWith(".mkv") ||
                path.toLowerCase().endsWith(".m4v") ||
                path.toLowerCase().endsWith(".rmvb") ||
                path.toLowerCase().endsWith(".rm") ||
                path.toLowerCase().endsWith(".dat") ||
                path.toLowerCase().endsWith(".ts") ||
                path.toLowerCase().endsWith(".mts") ||
                path.toLowerCase().endsWith(".vob") ||
                path.toLowerCase().endsWith(".ogg") ||
                path.toLowerCase().endsWith(".ogm");
    }

    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // Only jpg, gif and png count, so ".jpeg" or ".webp" return false and take the video
        // branch in exportVideo.
        return path.toLowerCase().endsWith(".jpg") ||
                path.toLowerCase().endsWith(".gif") ||
                path.toLowerCase().endsWith(".png");
    }
    /**
     * A null or empty stored value means the guide is still needed; markDownloadGuideShown writes
     * "1" so later checks return false.
     */
    private static final String VMPREF_IS_NEED_SHOW_DOWNLOAD_GUIDE = "is_need_show_download_guide";
    public static boolean isDownloadGuideNeeded() {
        return TextUtils.isEmpty(AppConfig.getConfig(VMPREF_IS_NEED_SHOW_DOWNLOAD_GUIDE));
    }

    public static void markDownloadGuideShown() {
        AppConfig.setConfig(VMPREF_IS_NEED_SHOW_DOWNLOAD_GUIDE, "1");
    }
    /**
     * Same one-shot pattern as the download guide, under its own key.
     */
    private static final String VMPREF_IS_NEED_SHOW_STATUS_RED_POINT = "is_need_show_status_redpoint";
    public static boolean isStatusRedPointNeeded() {
        return TextUtils.isEmpty(AppConfig.getConfig(VMPREF_IS_NEED_SHOW_STATUS_RED_POINT));
    }

    public static void markStatusRedPointShown() {
        AppConfig.setConfig(VMPREF_IS_NEED_SHOW_STATUS_RED_POINT, "1");
    }

    public static void scanMediaFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                // Errors while building or sending the scanner broadcast are ignored.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
                BaseApplication.getAppContext().sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取图片原始宽高
     */
    public static int[] getImageSize(String filePath){
        int[] size = new int[2];
        // A missing file yields {0, 0}; a file that cannot be decoded leaves -1 in both slots.
        if (!FileUtils2.pathExists(filePath)) return size;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile only reads the header into options; the recycle
        // below handles a bitmap coming back anyway.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        return size;
    }
}
