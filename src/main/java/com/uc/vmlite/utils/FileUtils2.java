/*
 * Static helpers for local file work: recursive delete and size, two styles of copy, free-space
 * queries, whole-file string read and write, directory creation, and extension lookup for a Uri.
 * The path-based copy reports failure through its boolean result and deletes the partial target.
 * The File-based copy runs validateCopyArgs, then copyFileKeepDate's checks, then doCopyFile, and
 * throws IOException on any problem. String writes first prepare the parent directory and the file
 * through makeDirs and createFile, then overwrite the file. Reads load the whole file and fall
 * back to "" whenever that cannot be done completely. Many helpers log or print errors instead of
 * throwing.
 */
package com.uc.vmlite.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.utils.LogUtils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils2 {

    private static final String TAG = "FileUtils";

    /**
     * A null or empty path is ignored; otherwise the file or directory at that path is removed
     * with everything inside it.
     */
    public static void deletePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    /**
     * self decides only whether the top-level directory survives: children go through deleteFile,
     * which comes back here with self true, so nested directories are always removed whole.
     * Exceptions are logged and swallowed, so a partly finished delete goes unreported.
     */
    public static void deleteRecursively(File file, boolean self) {
        try {
            if (file != null && file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File[] items = file.listFiles();

                    // listFiles gives null when the directory cannot be listed, and that is
                    // handled the same as an empty directory.
                    if (items == null || items.length == 0) {
                        if (self) {
                            file.delete();
                        }
                        return;
                    }
                    for (int i = 0; i < items.length; ++i) {
                        deleteFile(items[i]);
                    }
                    if (self) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "deleteFiles error", e);
        }
    }

    public static void deleteFile(File file) {
        deleteRecursively(file, true);
    }

    /**
     * A file returns its own length, and a directory returns the sum of all its descendants. A
     * missing path or an unlistable directory yields 0. Example: a directory with files of 100 and
     * 250 bytes, plus a subdirectory holding a 50-byte file, gives 400.
     */
    public static long getSize(String path) {
        long size = 0;
        File f = new File(path);
        if (f.isFile()) return f.length();
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null || files.length == 0) return 0;
            for (int i = 0; i < files.length; ++i) {
                size += getSize(files[i].getAbsolutePath());
            }
        }
        return size;
    }

    /**
     * Streams src into dest in 8 KB chunks and returns false on any exception. FileOutputStream
     * truncates an existing dest, and the parent directory of dest is not created here.
     */
    public static boolean copyFile(String src, String dest) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            File destFile = new File(dest);
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
            out = new FileOutputStream(dest);

            byte[] buf = new byte[8192];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(dest).delete();            //如果拷贝错误，删除目标文件
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Keeps the source modification time. Unlike the String overload, failures arrive as
     * exceptions rather than a false result.
     */
    public static void copyFile(File src, File dest) throws IOException {
        copyFileKeepDate(src, dest, true);
    }

    /**
     * The checks run in order: the arguments are non-null and the source exists; the source is not
     * a directory; the two canonical paths differ, so a file is never opened for writing onto
     * itself; the destination parent exists or can be made; and an existing destination is
     * writable.
     */
    public static void copyFileKeepDate(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        validateCopyArgs(srcFile, destFile);
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }
        File parentFile = destFile.getParentFile();
        if (parentFile != null) {
            // mkdirs also returns false when the directory already exists, so isDirectory is
            // consulted before failing.
            if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
        }
        if (destFile.exists() && !destFile.canWrite()) {
            throw new IOException("Destination '" + destFile + "' exists but is read-only");
        }
        doCopyFile(srcFile, destFile, preserveFileDate);
    }

    /**
     * Copies with FileChannel.transferFrom in slices of at most 30 MB, advancing by the bytes
     * actually moved. A zero-byte transfer ends the loop early, and the length comparison
     * afterwards turns that short copy into an IOException.
     */
    private static void doCopyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            long FILE_COPY_BUFFER_SIZE = 30 * 1024 * 1024;
            while (pos < size) {
                // Example: a 70 MB source is moved in slices of 30, 30 and 10 MB.
                count = size - pos > FILE_COPY_BUFFER_SIZE ? FILE_COPY_BUFFER_SIZE : size - pos;
                long transferred = output.transferFrom(input, pos, count);
                if (transferred == 0) {
                    break;
                }
                pos += transferred;
            }

        } finally {
            // All four are closed quietly whether or not the transfer threw, with channels closed
            // before their streams.
            closeAll(output, fos, input, fis);
        }

        long srcLen = srcFile.length();
        long dstLen = destFile.length();
        if (srcLen != dstLen) {
            throw new IOException("Failed to copy full contents from '" +
                    srcFile + "' to '" + destFile + "' Expected length: " + srcLen + " Actual: " + dstLen);
        }
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    /**
     * Closes each argument in order through closeQuietly, so a null entry or a failing close does
     * not stop the rest; a null array does nothing.
     */
    public static void closeAll(Closeable... clz) {
        if (clz == null) {
            return;
        }
        for (Closeable c : clz) {
            closeQuietly(c);
        }
    }

    /**
     * Only IOException is swallowed; a RuntimeException thrown by close still propagates.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Null arguments raise NullPointerException, and a missing source raises
     * FileNotFoundException.
     */
    private static void validateCopyArgs(File srcFile, File destFile) throws FileNotFoundException {
        if (srcFile == null) {
            throw new NullPointerException("Source must not be null");
        }
        if (destFile == null) {
            throw new NullPointerException("Destination must not be null");
        }
        if (!(srcFile.exists())) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
    }

    /**
     * Free bytes on the device data partition, or 0 when the query fails.
     */
    public static long getAvailableDataSpace() {
        File path = Environment.getDataDirectory();
        return getAvailableSpace(path.getPath());
    }

    /**
     * The product is taken in long. Example: 1,000,000 blocks of 4096 bytes gives 4,096,000,000,
     * beyond the int range. Any failure, such as a nonexistent path, yields 0.
     */
    public static long getAvailableSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } catch (Exception e) {
        }

        return 0L;
    }

    /**
     * Null or empty input returns false instead of building a File.
     */
    public static boolean pathExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * 存储值为字符类型(string,int,long,float,boolean)都可以存储本地文件
     */
    public static void writeFileInFilesDir(String fileName, String fileContent) {
        // fileName is resolved under the app's internal files directory.
        Context context = BaseApplication.getAppContext();
        File file = new File(context.getFilesDir(), fileName);
        writeStringToFile(fileContent, file);
    }

    public static void writeFile(String path, String fileContent) {
        File file = new File(path);
        writeStringToFile(fileContent, file);
    }

    /**
     * Makes the parent directory and the file when missing, then overwrites the file with the
     * content encoded in the platform default charset. Every error, including a null content, is
     * printed and never thrown.
     */
    private static void writeStringToFile(String content, File file) {
        File fileParent = file.getParentFile();
        if (fileParent != null && !fileParent.exists()) {
            try {
                makeDirs(fileParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!file.exists()) {
            try {
                createFile(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            fos = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fos);
            bufferedOutputStream.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the buffered stream first flushes its bytes into fos before fos itself
                // is closed.
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public static String readFromFilesDir(String fileName) {
        Context context = BaseApplication.getAppContext();
        File file = new File(context.getFilesDir(), fileName);
        return readFileToString(file);
    }

    public static String readFile(String path) {
        File file = new File(path);
        return readFileToString(file);
    }

    /**
     * The byte array is sized from file.length() and decoded with the default charset. A missing
     * file, a directory, an exception or a short read all return "". An empty file reads 0 of 0
     * bytes and yields "" through the normal path.
     */
    private static String readFileToString(File file) {
        if (file.exists() && !file.isDirectory()) {
            int len = (int) file.length();
            byte[] bytes = new byte[len];
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            try {
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);
                // Only one read call is made; if it returns fewer bytes than the length, the
                // method gives up rather than reading again.
                int readLen = bis.read(bytes, 0, len);
                if (readLen < len) {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new String(bytes);
        } else {
            return "";
        }
    }


    /**
     * @Description 创建文件，自动创建其目录
     */
    public static void createFile(File file) {
        // A null file is logged and otherwise ignored.
        if (file == null) {
            logDebug("createNewFile file=null");
            return;
        }
        try {
            // An existing file is deleted so that createNewFile starts empty; if deletion fails,
            // createNewFile returns false and only a log line results.
            if (file.exists()) {
                logDebug("delete createNewFile exists: " + file.getAbsolutePath());
                deleteSilently(file);
            }
            makeDirs(file.getParentFile());
            boolean isCreated = file.createNewFile();
            if (!isCreated) {
                logDebug("File createNewFile failed: " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            logDebug("createNewFile exp=" + e.getMessage());
        }
    }

    /**
     * Creates dirPath and any missing parents; a plain file at dirPath is replaced by a directory.
     */
    public static void ensureDirectory(String dirPath) {
        makeDirs(new File(dirPath));
    }

    /**
     * A missing path is created with its parents; a plain file at the path is deleted and
     * recreated as a directory; an existing directory is left as is. Failures are only logged.
     */
    private static void makeDirs(File dir) {
        if (dir == null) {
            logDebug("mkdir() failed: file=null");
            return;
        }
        try {
            if (dir.exists()) {
                if (!dir.isDirectory()) {
                    deleteSilently(dir);
                    boolean isSucceeded = dir.mkdirs();
                    if (!isSucceeded) {
                        logDebug("mkdir().1 failed: " + dir.getAbsolutePath());
                    }
                }
            } else {
                boolean isSucceeded = dir.mkdirs();
                if (!isSucceeded) {
                    logDebug("mkdir().2 failed: " + dir.getAbsolutePath());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            logDebug("mkdir() failed: \n" + dir.getAbsolutePath() + "\nerror:" + e.getMessage());
        }
    }

    private static void deleteSilently(File file) {
        file.delete();
    }

    private static void logDebug(String info) {
        Log.d(TAG, info);
    }

    public static String getUriExtension(Uri uri) {
        if (uri == null) {
            return "";
        }
        String filePath = "";
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] column = {MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = BaseApplication.getAppContext().getContentResolver().query(uri, column, null, null, null);
                // A null cursor or a missing column throws here, and the outer catch leaves
                // filePath empty.
                int cindex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                try {
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cindex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }

        if (!TextUtils.isEmpty(filePath)) {
            return MimeTypeMap.getFileExtensionFromUrl(filePath);
        }
        return "";
    }


}
