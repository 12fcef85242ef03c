/*
 * Decides whether a video's cover image is almost entirely dark and, if so, flags the video info
 * and sends an analytics event. check hands the work to a background thread, which decodes the
 * cover file, shrinks large bitmaps to 80 pixels wide and builds a per-channel histogram. The
 * image counts as black when at least 98% of its channel values fall below 50. Errors, including
 * running out of memory, are logged and treated as not black.
 */
package com.uc.vmlite.ui.ugc.Upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.elverix.base.log.Logger;
import com.elverix.base.thread.ThreadUtils;

import java.io.File;

class BlackCheck {

    /**
     * Target width for the downscaled copy; the height follows the source aspect ratio, so
     * proportions are kept while the pixel scan stays small.
     */
    private static final int BLACK_CHECK_SIZE = 80;

    /**
     * Returns at once: the decode and pixel scan run on a ThreadUtils worker, and the result lands
     * in ugcVideoInfo.blackCover later, not before this call returns.
     */
    static void check(UgcVideoInfo ugcVideoInfo) {
        ThreadUtils.execute(() -> checkCoverBlack(ugcVideoInfo), "BlackCheck:checkBlackImage()");
    }

    static boolean isBlackBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            long time = System.currentTimeMillis();
            Bitmap dstBitmap = bitmap;
            int dstWidth = 0, dstHeight = 0;
            boolean needRecycle = false;
            // Only bitmaps larger than 80 in both dimensions are scaled; a 1920x1080 frame becomes
            // 80x45 (80*1080/1920), while a 100x60 one is scanned at full size because its height
            // is not above 80.
            if (bitmap.getWidth() > BLACK_CHECK_SIZE && bitmap.getHeight() > BLACK_CHECK_SIZE) {
                dstWidth = BLACK_CHECK_SIZE;
                dstHeight = BLACK_CHECK_SIZE * bitmap.getHeight() / bitmap.getWidth();
                dstBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
                // The scaled copy belongs to this method and is recycled below; the caller's
                // bitmap is never recycled here.
                needRecycle = true;
            }

            logBlackCheck("adjusting black image scale costs time:" + (System.currentTimeMillis() - time) + "ms, dstWidth=" + dstWidth + ", dstHeight=" + dstHeight);

            boolean isBlack = isBlackPixels(dstBitmap);

            if (needRecycle && dstBitmap != null) {
                dstBitmap.recycle();
            }
            logBlackCheck("adjusting black image total costs time:" + (System.currentTimeMillis() - time) + "ms");
            return isBlack;
        } catch (Throwable error) {
            logBlackCheck("oom error" + error.getMessage());
        }
        return false;
    }

    private static boolean isBlackImageFile(String imagePath) {
        try {
            long time = System.currentTimeMillis();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            logBlackCheck("adjusting black image decode costs time:" + (System.currentTimeMillis() - time) + "ms");

            boolean isBlack = isBlackBitmap(bitmap);
            bitmap.recycle();
            logBlackCheck("adjusting black image total costs time:" + (System.currentTimeMillis() - time) + "ms");
            return isBlack;
        } catch (Throwable error) {
            logBlackCheck("oom error" + error.getMessage());
        }
        return false;
    }

    /**
     * Counts how often each level from 0 to 255 appears in each channel, then adds up the counts
     * of levels 0 to 49 across red, green and blue and compares that sum with the total number of
     * channel values.
     */
    private static boolean isBlackPixels(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            long time = System.currentTimeMillis();
            int[][] colorTotal = new int[256][3];
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int color = bitmap.getPixel(x, y);
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);

                    colorTotal[red][0] += 1;
                    colorTotal[green][1] += 1;
                    colorTotal[blue][2] += 1;
                }
            }

            int blackTotal = 0;

            // Levels below 50 count as dark; each pixel gives three channel values, so a pixel can
            // be partly dark.
            for (int idx = 0; idx < 50; idx++) {
                blackTotal += colorTotal[idx][0] + colorTotal[idx][1] + colorTotal[idx][2];
            }

            int totalPixel = width * height * 3;
            // Integer percentage: an 80x45 bitmap has 10800 channel values, and 10600 dark ones
            // give 100*10600/10800 = 98, just enough to pass. A bitmap with no width or height
            // scores 0.
            int blackRate = (width <= 0 || height <= 0) ? 0 : 100 * blackTotal / totalPixel;

            logBlackCheck("adjusting black image costs time:" + (System.currentTimeMillis() - time) + "ms, blackRate=" + blackRate);
            if (blackRate >= 98) {
                return true;
            }
        } catch (Throwable error) {
            logBlackCheck("oom error" + error.getMessage());
        }
        return false;
    }

    private static void checkCoverBlack(UgcVideoInfo ugcVideoInfo) {
        // The assignment stores the result in blackCover before the if tests it, so the flag is
        // cleared as well as set; only a black cover is reported.
        if (ugcVideoInfo.blackCover = isBlackImageFile(ugcVideoInfo.coverImagePath)) {
            reportBlackCover(ugcVideoInfo, 3);
        }
    }

    static void reportBlackCover(UgcVideoInfo ugcVideoInfo, int times) {

        // Logs one ugc_video_generate event carrying the upload's source, ids, video file size,
        // duration, device build fields, time spent in the edit screen and user id; times is
        // passed through as given.
        Analytics.getInstance().logEvent(
                "ugc_video_generate",
                "action", "cover_black_image",
                "source", ugcVideoInfo.mFrom,
                "video_id", ugcVideoInfo.videoId,
                "video_length", new File(ugcVideoInfo.videoPath).length(),
                "video_duration", ugcVideoInfo.duration,
                "times", times,

                "sdk_int", Build.VERSION.SDK_INT,
                "brand", Build.BRAND,
                "model", Build.MODEL,
                "sys_release", Build.VERSION.RELEASE,

                "time_in_edit", ugcVideoInfo.timeStayInEditActivity,
                "uid", LoginHelper.getUid());
    }

    private static void logBlackCheck(String message) {
        Logger.logInfo("BlackCheck", message);
    }
}
