/*
 * Small video helpers. They format the current clock time and derive a default 16:9 player height
 * from the shorter screen side. They turn file URIs or paths into decoded paths and names, and
 * resolve a content URI to a file URI through MediaStore. They also decide whether a tall video is
 * close enough to the screen's shape to be cropped full screen.
 */
package com.uc.vmlite.mediaplayer.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.uc.vmlite.utils.DeviceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Video相关的工具方法
 */
public class VideoUtil {

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    private static final String[] DATA_COLUMNS = new String[]{
            MediaStore.Images.Media.DATA
    };

    /**
     * 获得当前时间，格式为 HH:mm
     *
     * @return 当前时间的文本
     */
    public static String getCurrentTime() {
        return TIME_FORMAT.format(Calendar.getInstance().getTime());
    }

    /**
     * Uses the DisplayUtil sizes, so a null context gives 0.
     */
    public static int getShortSide(Context context) {
        int width = DisplayUtil.getScreenWidth(context);
        int height = DisplayUtil.getScreenHeight(context);
        int min = width < height ? width : height;
        return min;
    }


    /**
     * 默认宽屏模式
     *
     * @param context 安卓活动上下文
     * @return 屏幕较短方向的9/16长度
     */
    public static int getDefaultVideoHeight(Context context) {
        // Example: a short side of 1080 gives 1080 * 9 / 16 = 607, with integer division dropping
        // the half.
        return getShortSide(context) * 9 / 16;
    }

    public static String toFilePath(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        if (path.startsWith("file://") && path.length() > 7) {
            return Uri.decode(path.substring(7));
        }
        return Uri.decode(path);
    }

    public static String getFileName(String path) {
        String filePath = toFilePath(path);
        if (filePath != null) {
            return new File(filePath).getName();
        }
        return null;
    }

    /**
     * Reads the data column of the first row. An empty result makes getString throw, which is
     * caught and gives null, as do a null cursor or null arguments. Once obtained, the cursor is
     * closed on every path.
     */
    public static Uri getFileUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, DATA_COLUMNS, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                cursor.moveToFirst();
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                return Uri.fromFile(new File(path));
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only for videos at least 1.7 times taller than wide whose ratio is within 0.7 of the
     * screen's height-to-width ratio. Example: 720x1280 gives 1.78, and on a 1080x2340 screen
     * (2.17) the gap is 0.39, so the result is true. 1280x720 gives 0.56 and is rejected. A zero
     * width or an unknown screen width gives false.
     */
    public static boolean isAspectSuitable(Context context, int videoWidth, int videoHeight) {
        if (videoWidth > 0) {
            double videoAspect = videoHeight * 1.0d / (videoWidth * 1.0d);
            if (videoAspect < 1.7) {
                return false;
            }
            int heightPixels = DeviceUtils.getScreenHeight(context);
            int widthPixels = DeviceUtils.getScreenWidth(context);
            if (widthPixels > 0) {
                float screenAspect = heightPixels * 1.0f / widthPixels;
                if (Math.abs(videoHeight * 1.0f / videoWidth - screenAspect) > 0.7f) {
                    return false;
                }

            } else {
                return false;
            }

            return true;

        }
        return false;
    }
}
