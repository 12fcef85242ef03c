/*
 * Static helpers for file work: reading assets and files into strings or bitmaps, copying, writing
 * text, deleting single files or whole trees, creating directories and files, and checking free
 * space. Deletion goes through deleteFile, which recursive deletion, copying, directory repair and
 * file re-creation all call, so its logging and the logger callback apply to each removal. Most
 * methods catch their own exceptions and report failure only as a false, "", null or a log line,
 * so callers must check results rather than expect throws. Cache folders sit under external
 * storage when it is mounted, otherwise under the app cache directory.
 */
package com.garbeto.media.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.common.io.StreamCloser;
import com.garbeto.media.constant.MyConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Receives the warning text from warnIfOnMainThread; the instance is held in the static logger
     * field.
     */
    public static interface LogCallback {
        void log(String msg);
    }

    private static LogCallback logger;

    /**
     * Passes a fixed warning to the callback when logger is set and does nothing when it is null.
     * It runs at the start of every deleteFile call.
     */
    private static void warnIfOnMainThread() {
        if (logger != null) {
            String msg = "Dev build warnning: \nFileUtils call on Main UI Thread!!";
            logger.log(msg);
        }
    }

    /**
     * Returns the whole asset as text, or "" when the asset cannot be opened or read. The inner
     * finally closes the stream even when reading throws.
     */
    public static String getStringFromAssets(Context context, String fileName) {
        String resultString = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            try {
                resultString = readStreamToString(is);
            } finally {
                is.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then decodes the collected
     * bytes with the platform default charset. The caller owns and closes the stream.
     */
    private static String readStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return out.toString();
    }

    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public static boolean deleteFileByPath(String filePath) {
        // TextUtils.isEmpty already treats null as empty. Both cases return false; otherwise the
        // result is whatever deleteFile returns.
        if (filePath == null || TextUtils.isEmpty(filePath)) {
            FormattedLogger.logError("FileUtil", "filePath is null or empty");
            return false;
        }

        return deleteFile(new File(filePath));
    }

    /**
     * Clears the video, audio and image cache trees in turn. Each helper checks the mount state
     * again when it runs to choose its own root.
     */
    public static void deleteAllTempFiles(Context context) {
        clearVideoCache(context);
        clearAudioCache(context);
        clearImageCache(context);
    }

    private static void clearVideoCache(Context context) {
        File activityCacheFile;
        final boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            activityCacheFile = Environment.getExternalStorageDirectory();
        } else {
            activityCacheFile = context.getCacheDir();
        }
        // The path constant is joined to the root by plain string concatenation, so it must carry
        // its own leading separator.
        FileUtil.deleteAllFiles(new File(activityCacheFile.getAbsolutePath() + MyConstant.VIDEO_PATH));
    }

    private static void clearAudioCache(Context context) {
        File activityCacheFile;
        final boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            activityCacheFile = Environment.getExternalStorageDirectory();
        } else {
            activityCacheFile = context.getCacheDir();
        }
        FileUtil.deleteAllFiles(new File(activityCacheFile.getAbsolutePath() + MyConstant.AUDIO_PATH));
    }

    private static void clearImageCache(Context context) {
        File activityCacheFile;
        final boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            activityCacheFile = Environment.getExternalStorageDirectory();
        } else {
            activityCacheFile = context.getCacheDir();
        }
        FileUtil.deleteAllFiles(new File(activityCacheFile.getAbsolutePath() + MyConstant.IMAGE_PATH));
    }

    private static void logDebug(String msg) {
        Log.d("FileUtils", msg);
    }

    /**
     * The file must not be null, because its path is logged first. Deletion is depth-first:
     * children go before their directory because File.delete fails on a non-empty directory. A
     * path that is neither a file nor a directory, such as a missing one, is only logged. When
     * listFiles returns null on an I/O error, only the directory itself is tried. Failures are
     * never reported to the caller.
     */
    public static void deleteAllFiles(File file) {
        FormattedLogger.logDebug("garbeto delete File(%s)", new Object[]{file.getAbsolutePath()});
        if (file.isFile()) {
            deleteFile(file);
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                deleteFile(file);
                return;
            }
            for (File childFile : childFiles) {
                deleteAllFiles(childFile);
            }
            deleteFile(file);
        }
    }

    public static boolean copyFile(File sourceFile, File targetFile) {
        boolean success = false;
        // The target is deleted before the source is checked, so a missing source still removes an
        // existing target and the method returns false.
        if (targetFile.exists()) {
            deleteFile(targetFile);
        }

        if (sourceFile.exists()) {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = new FileInputStream(sourceFile);
                outputStream = new FileOutputStream(targetFile);

                byte[] buf = new byte[8192];
                int c;

                while ((c = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, c);
                }
                // success is set only after the last chunk is written; an error while closing
                // afterwards is logged but leaves it true.
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    public static String readFromFile(String filename) {
        File file = new File(filename);
        if (!file.exists() || file.isDirectory()) {
            return "";
        }

        // The buffer is sized from the file length, and a short read returns "" rather than
        // partial text. An empty file reads 0 bytes and also gives "".
        int FILE_SIZE = (int)file.length();
        byte[] bFile = new byte[FILE_SIZE];

        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);

            if (bufferedInputStream.read(bFile, 0, FILE_SIZE) < FILE_SIZE) {
                return "";
            }
            // The bytes are decoded with the platform default charset.
            return new String(bFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedInputStream != null) bufferedInputStream.close();
                if (fileInputStream != null) fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file) {
        // The warning fires before any check, so even a null argument triggers it.
        warnIfOnMainThread();

        if (file == null)
            return false;
        // Returns true only when the file existed and File.delete succeeded. A missing file, a
        // failed delete or a thrown exception each give false after a debug log.
        if (file.exists()) {
            try {
                logDebug("deleteFile path=" + file.getAbsolutePath());
                if (!file.delete()) {
                    logDebug("deleteFile() failed: " + file.getAbsolutePath());
                    return false;
                }
            } catch (Exception e) {
                logDebug("deleteFile() exp:" + e.getMessage());
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 创建目录
     */
    public static void mkdir(File file) {
        if (file == null) {
            logDebug("mkdir() failed: file=null");
            return;
        }

        try {
            // An existing non-directory at this path is deleted so a directory can take its place;
            // an existing directory is left alone. mkdirs also creates missing parents, and its
            // failures are only logged.
            if (file.exists()) {
                if (!file.isDirectory()) {
                    deleteFile(file);
                    if (!file.mkdirs()) {
                        logDebug("mkdir().1 failed: " + file.getAbsolutePath());
                    }
                }
            } else {
                if (!file.mkdirs()) {
                    logDebug("mkdir().2 failed: " + file.getAbsolutePath());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            logDebug("mkdir() failed: \n" + file.getAbsolutePath() + "\nerror:" + e.getMessage());
        }
    }

    /**
     * 创建文件，如果文件存在，则删除后重建
     */
    public static void createNewFile(File file) {
        if (file == null) {
            logDebug("createNewFile file=null");
            return;
        }

        try {
            // An existing file is deleted first, so a successful call leaves a new empty file.
            if (file.exists()) {
                logDebug("delete createNewFile exists: " + file.getAbsolutePath());
                deleteFile(file);
            }

            // getParentFile is null for a bare name; mkdir then logs and returns, and the file is
            // created relative to the working directory.
            final File parent = file.getParentFile();
            mkdir(parent);

            if (!file.createNewFile()) {
                logDebug("File createNewFile failed: " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            logDebug("createNewFile exp=" + e.getMessage());
        }
    }

    public static void saveToFile(String filename, String content) {
        File file = new File(filename);

        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            try {
                mkdir(parent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!file.exists()) {
            try {
                createNewFile(file);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            // FileOutputStream truncates any existing content, so the file is replaced, not
            // appended to. A null content throws after the file is opened; the exception is caught
            // and the file is left empty. Text is encoded with the platform default charset.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(content.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // the buffered stream must be closed first so its buffer is flushed to the file
            StreamCloser.closeQuietly(bos);
            StreamCloser.closeQuietly(fos);
        }
    }

    /**
     * Free bytes come from external storage when it is mounted, otherwise from the data partition.
     * Having exactly MyConstant.LEFT_STORAGE_LIMIT bytes counts as enough.
     */
    public static boolean hasLeastStorage() {
        long storage = 0;
        if (isExternalStorageMounted()) {
            storage = getAvailableExternalBytes();
        } else {
            storage = getAvailableDataBytes();
        }
        return storage >= MyConstant.LEFT_STORAGE_LIMIT;
    }

    private static long getAvailableExternalBytes() {
        // Returns 0 when storage is not mounted or StatFs rejects the path with
        // IllegalArgumentException.
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            try {
                StatFs stats = new StatFs(path.getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return stats.getAvailableBytes();
                } else {
                    // Below API 18 the byte count is blocks times block size. Casting to long
                    // first keeps the product from overflowing int: 1,000,000 blocks of 4096 bytes
                    // is 4,096,000,000, above Integer.MAX_VALUE.
                    return (long) stats.getAvailableBlocks() * stats.getBlockSize();
                }
            } catch (IllegalArgumentException e) {
                FormattedLogger.logError("FileUtil", e.getMessage());
                return 0;
            }
        }
        return 0;
    }

    private static boolean isExternalStorageMounted() {
        final boolean mounted;
        String state = Environment.getExternalStorageState();
        // Calling equals on the constant keeps a null state from throwing.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mounted = true;
        } else {
            mounted = false;
        }
        return mounted;
    }

    private static long getAvailableDataBytes() {
        // Unlike the external-storage variant, this method catches no exception from StatFs.
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stats.getAvailableBytes();
        } else {
            return (long) stats.getAvailableBlocks() * stats.getBlockSize();
        }
    }

    public static boolean isFileExists(String pathName) {
        try {
            // A null path makes the File constructor throw NullPointerException; it is caught and
            // reported as false, the same as a missing path.
            File file = new File(pathName);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
