/*
 * Static helpers for file I/O on Android: extracting zip archives, writing bitmaps, strings and
 * byte arrays, copying files on the caller's thread or on a worker, deleting trees with an
 * optional age cutoff, measuring sizes and free space, and building timestamped file names.
 * Writers prepare their target through makeDirs for the parent and createFile or deleteFile for
 * the file, so old content at the path is removed before new bytes go in. Many failures are logged
 * and swallowed. unzip and copyFileOrThrow throw IOException, and copyFile turns that into a
 * boolean. The static listener, when set, receives warnings from the I/O entry points and answers
 * isProtected for every deletion.
 */
package com.elverix.base.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.elverix.base.log.Logger;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.thread.TimedRunnable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static file helpers. All deletions go through deleteFile, which leaves alone any file the
 * listener reports as protected.
 */
public class FileUtils2 {
    private static FileOpListener listener;

    private static void warnIfOnMainThread() {
        if (listener != null) {
            listener.onWarning("Dev build warnning: \nFileUtils call on Main UI Thread!!");
        }
    }

    /**
     * Extracts each entry of zipFile below targetDir. Every entry name is resolved through
     * resolveZipEntry, so a name that resolves outside the target aborts extraction with
     * IOException after the zip stream is closed.
     */
    public static void unzip(String zipFile, String targetDir) throws IOException {
        warnIfOnMainThread();

        int BUFFER = 1024;

        // Computed once so that each entry's canonical path can be compared against it by prefix.
        String basePath = new File(targetDir + File.separator).getCanonicalPath();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            String elem = entry.getName();
            if (entry.isDirectory()) {
                // Directory entry names end with a separator, so "a/b/" becomes "a/b" before it is
                // resolved.
                String dirstr = elem.substring(0, elem.length() - 1);
                File dir;
                try {
                    dir = resolveZipEntry(targetDir, basePath, dirstr);
                } catch (IOException e) {
                    // The close at the end of the method is not reached on this path, so the
                    // stream is closed here before rethrowing.
                    CommonUtils.closeQuietly(zis);
                    throw e;
                }
                makeDirs(dir);
                continue;
            }

            File file;
            try {
                file = resolveZipEntry(targetDir, basePath, elem);
            } catch (IOException e) {
                CommonUtils.closeQuietly(zis);
                throw e;
            }

            // createFile deletes any existing file at this path and makes an empty one, so an
            // entry replaces an older file of the same name.
            if (!fileExists(file.getParentFile())) {
                makeDirs(file.getParentFile());
            }
            createFile(file);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                int count;
                byte data[] = new byte[BUFFER];
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one entry.
                while ((count = zis.read(data)) != -1) {
                    fos.write(data, 0, count);
                    fos.flush();
                }
            } catch (IOException e) {
                CommonUtils.closeQuietly(zis);
                throw e;
            } finally {
                // Only the entry's output is closed here; the zip stream stays open for the next
                // getNextEntry unless an error already closed it.
                CommonUtils.closeQuietly(fos);
            }
        }
        CommonUtils.closeQuietly(zis);
    }

    /**
     * Accepts name only if its canonical path equals basePath or begins with basePath plus a
     * separator. Example: with basePath /data/out, the name ../etc/x resolves to /data/etc/x,
     * which fails both tests and throws.
     */
    private static File resolveZipEntry(String targetDir, String basePath, String name) throws IOException {
        File file = new File(targetDir + File.separator + name);
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/output from passing the prefix test
        // for /data/out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("zip entry is outside of the target dir: " + name);
        }
        return file;
    }

    /**
     * A null bitmap or an empty path does nothing, and a null format falls back to PNG. On any
     * Throwable the partial file at path is removed through deletePath.
     */
    public static void saveBitmap(Bitmap.CompressFormat compressFormat, int quality, Bitmap b, String path) {
        warnIfOnMainThread();
        if (b == null || CommonUtils.isEmpty(path)) {
            return;
        }

        if (compressFormat == null) {
            compressFormat = Bitmap.CompressFormat.PNG;
        }

        File saveF = new File(path);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(saveF);
            b.compress(compressFormat, quality, out);
            out.flush();
        } catch (Throwable e) {
            log("saveBitmap() error:" + e.getMessage());
            deletePath(path);
        } finally {
            CommonUtils.closeQuietly(out);
        }
    }

    /**
     * Deletes through a single deleteFile call, and File.delete removes a directory only when it
     * is empty. A path that is not an existing directory is only logged.
     */
    public static void deleteDir(String path) {
        if (CommonUtils.isEmpty(path)) {
            return;
        }

        if (isDirectory(path)) {
            deleteFile(path);
        } else {
            log("delete dir failed: file is not dir");
        }
    }

    /**
     * Null or empty paths are ignored; otherwise the file or the whole tree goes through
     * deleteRecursively.
     */
    public static void deletePath(String path) {
        if (CommonUtils.isEmpty(path)) {
            return;
        }
        deleteRecursively(new File(path));
    }

    public static void deleteFiles(File file, boolean deleteSelf) {
        deleteFilesModifiedBefore(file, deleteSelf, -1);
    }

    /**
     * A regular file is deleted when its lastModified is below the cutoff, or whenever the cutoff
     * is negative, which is how deleteFiles deletes everything. Children are visited with
     * deleteSelf true, so subdirectories are attempted as well. Example: with cutoff 1000 and
     * files stamped 900 and 1200, only the first goes, and the directory itself then fails to
     * delete because it is not empty.
     */
    public static void deleteFilesModifiedBefore(File file, boolean deleteSelf, long deleteFileModifiedBeforeL) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            if (file.lastModified() < deleteFileModifiedBeforeL || deleteFileModifiedBeforeL < 0) {
                deleteFile(file);
            }
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (!CommonUtils.isEmpty(files)) {
                for (File child : files) {
                    deleteFilesModifiedBefore(child, true, deleteFileModifiedBeforeL);
                }
            }
            // Runs after the children, because File.delete removes only an empty directory.
            if (deleteSelf) {
                deleteFile(file);
            }
        }
    }

    public static void deleteRecursively(File file) {
        deleteFiles(file, true);
    }

    /**
     * Sums the lengths of all regular files beneath path recursively. A missing path or an empty
     * directory yields 0.
     */
    public static long getSize(String path) {
        File f = new File(path);
        long size = 0;

        if (f.isFile()) {
            size = f.length();
        } else if (f.isDirectory()) {
            File[] childArray = f.listFiles();
            if (childArray == null || childArray.length == 0) {
                return 0;
            }

            for (File child : childArray) {
                size += getSize(child.getAbsolutePath());
            }
        }

        return size;
    }

    public static boolean isNonEmptyFile(String path) {
        return isFileLongerThan(path, 0);
    }

    /**
     * The test is a strict greater-than, so a 0-byte file fails isNonEmptyFile. An empty path
     * returns false before any File is built.
     */
    public static boolean isFileLongerThan(String path, long length) {
        if (CommonUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        if (file.exists() && file.length() > length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Implemented by the static listener field: isProtected can veto any deleteFile, and onWarning
     * receives warnings from the I/O entry points.
     */
    public interface FileOpListener {
        // 判断文件是否受保护，不能删除
        boolean isProtected(File f);
        void onWarning(String msg);
    }

    public interface CopyCallback {
        void copyResult(boolean isOk);
    }

    /**
     * Returns at once. The copy runs on ThreadUtils' executor inside a TimedRunnable labelled
     * "copyFile()", and the result arrives through the optional callback.
     */
    public static void copyFileAsync(final File src, final File dst, final CopyCallback callback) {
        ThreadUtils.execute(new TimedRunnable(() ->
                doCopyFileAsync(src, dst, callback), "copyFile()"));
    }

    /**
     * Reports copyFile's result, or false when any exception escapes. The callback may be null.
     */
    private static void doCopyFileAsync(File src, File dst, CopyCallback callback) {
        try {
            boolean isOk = copyFile(src, dst);
            if (callback != null) {
                callback.copyResult(isOk);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.copyResult(false);
            }
        }
    }

    /**
     * Returns true only when copyFileOrThrow finished without an exception; otherwise the reason
     * is logged.
     */
    public static boolean copyFile(File src, File dst) {
        boolean isOk = false;
        try {
            copyFileOrThrow(src, dst);
            isOk = true;
        } catch (Exception e) {
            isOk = false;
            log("copyFile failed, resson=" + e.getMessage());
        }
        return isOk;
    }

    /**
     * Checks the arguments, creates dst's parent and removes any existing dst, then copies through
     * file channels, checks that the lengths match and copies the modification time.
     */
    private static void copyFileOrThrow(File src, File dst) throws IOException {
        warnIfOnMainThread();
        if (src == null) {
            throw new IOException("src is null");
        }
        if (dst == null) {
            throw new IOException("dst is null");
        }
        if (!src.exists()) {
            throw new IOException("src [" + src.getAbsolutePath() + "] does not exist");
        }
        if (src.isDirectory()) {
            throw new IOException("src [" + src.getAbsolutePath() + "] is a directory");
        }

        // Comparing canonical paths catches the same file reached through different paths. Without
        // this check, deleting dst below would destroy src before it was read.
        if (src.getCanonicalPath().equals(dst.getCanonicalPath())) {
            throw new IOException("src [" + src.getAbsolutePath() + "] and dst [" +
                    dst.getAbsolutePath() + "] is same");
        }

        File parentFile = dst.getParentFile();
        if (parentFile != null) {
            makeDirs(parentFile);
        }

        // Uses recursive deletion, so a directory standing at dst is cleared along with its
        // contents.
        if (dst.exists()) {
            deleteRecursively(dst);
        }

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();

            final long size = inChannel.size();
            long count = 0;
            long MAX_COUNT = 30 * 1024 * 1024L; // per 30M
            // Each pass requests min(remaining, MAX_COUNT) bytes at offset count and advances by
            // what transferFrom actually moved. Example: a 70 MiB file is requested as 30, 30,
            // then 10 MiB.
            while (count < size) {
                long copyCount = size - count;
                // The do-while(false) only clamps copyCount to MAX_COUNT.
                do {
                    if (copyCount <= MAX_COUNT) {
                        break;
                    }
                    copyCount = MAX_COUNT;
                } while (false);
                // A zero transfer ends the loop, and the length check below then reports the short
                // copy as an IOException.
                long transferred = outChannel.transferFrom(inChannel, count, copyCount);
                if (transferred == 0) {
                    break;
                }
                count += transferred;
            }
        } finally {
            // All four handles are closed even when a transfer throws, before the lengths are
            // read.
            CommonUtils.closeAll(outChannel, outStream, inChannel, inStream);
        }

        final long srcLen = src.length();
        final long dstLen = dst.length();
        log("srcLen:" + srcLen + "|dstLen:" + dstLen);
        if (srcLen != dstLen) {
            throw new IOException("Failed to copy full contents from '" + src +
                    "' to '" + dst + "' Expected length: " + srcLen + " Actual: " + dstLen);
        }

        // A failure to copy the timestamp is only logged; the copy still counts as a success.
        if (!dst.setLastModified(src.lastModified())) {
            log("setLastModified failed:" + dst.getAbsolutePath());
        }
    }

    public static long getAvailableDataSize() {
        return getAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    /**
     * Returns the blocks available to the app times the block size, from StatFs. Any Throwable,
     * such as one from an invalid path, gives 0.
     */
    public static long getAvailableBytes(String path) {
        try {
            StatFs fs = new StatFs(path);
            // Both values are held as long, so the product is computed in long and does not
            // overflow int on large volumes.
            long blockSize = fs.getBlockSize();
            long blocks = fs.getAvailableBlocks();
            return blocks * blockSize;
        } catch (Throwable tr) {
            return 0;
        }
    }

    public static boolean isDirectory(String path) {
        return isDirectory(new File(path));
    }

    /**
     * False for null as well as for a path that does not exist.
     */
    public static boolean isDirectory(File f) {
        if (f == null) {
            return false;
        }

        return f.exists() && f.isDirectory();
    }

    /**
     * False for a null or empty path without touching the file system.
     */
    public static boolean fileExists(String filePath) {
        if (CommonUtils.isEmpty(filePath)) {
            return false;
        }

        return new File(filePath).exists();
    }

    public static boolean fileExists(File f) {
        return f != null && f.exists();
    }

    /**
     * Replaces the file's content with str, encoded in the platform default charset. Errors are
     * printed and swallowed, so the caller cannot tell whether the write happened.
     */
    public static void writeString(String path, String str) {
        warnIfOnMainThread();
        File file = new File(path);
        File dirF = file.getParentFile();
        if (dirF != null && !dirF.exists()) {
            try {
                makeDirs(dirF);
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
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // A null str throws here and is caught below, leaving an empty file behind.
            byte[] bytes = str.getBytes();
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeAll(bos, fos);
        }
    }

    public static void makeDirs(String path) {
        File f = new File(path);
        makeDirs(f);
    }

    /**
     * Ensures f is a directory: mkdirs creates the missing chain, and a regular file in the way is
     * deleted first. Failures are only logged.
     */
    public static void makeDirs(File f) {
        if (f == null) {
            log("mkdir() failed: file=null");
            return;
        }

        try {
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    log("mkdir().2 failed: " + f.getAbsolutePath());
                }
            } else if (!f.isDirectory()) {
                // If the listener protects this file, it stays, and the mkdirs below fails and is
                // logged.
                deleteFile(f);
                if (!f.mkdirs()) {
                    log("mkdir().1 failed: " + f.getAbsolutePath());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            log("mkdir() failed: \n" + f.getAbsolutePath() + "\nerror:" + e.getMessage());
        }
    }

    public static void createFile(String filePath) {
        File f = new File(filePath);
        createFile(f);
    }

    /**
     * Leaves an empty new file at f. An existing file is deleted first because createNewFile
     * returns false when the path exists. Exceptions are logged.
     */
    public static void createFile(File f) {
        if (f == null) {
            log("createNewFile file=null");
            return;
        }

        try {
            if (f.exists()) {
                log("delete createNewFile exists: " + f.getAbsolutePath());
                deleteFile(f);
            }

            File parentFile = f.getParentFile();
            // getParentFile is null for a bare name, in which case makeDirs logs and returns.
            makeDirs(parentFile);

            if (!f.createNewFile()) {
                log("File createNewFile failed: " + f.getAbsolutePath());
            }
        } catch (Exception e) {
            log("createNewFile exp=" + e.getMessage());
        }
    }

    public static void deleteFile(String path) {
        File f = new File(path);
        deleteFile(f);
    }

    /**
     * Every deletion in this class ends here. It does nothing for a null, missing or protected
     * file, and a directory is removed only if it is empty.
     */
    public static void deleteFile(File f) {
        warnIfOnMainThread();
        if (f == null || !f.exists() || isProtected(f)) {
            return;
        }

        try {
            log("deleteFile path=" + f.getAbsolutePath());
            if (!f.delete()) {
                log("deleteFile() failed: " + f.getAbsolutePath());
            }
        } catch (Exception e) {
            log("deleteFile() exp:" + e.getMessage());
        }
    }

    /**
     * Removes the old file, creates the parent, then writes and flushes through a buffer.
     */
    public static void writeBytes(byte[] bytes, String path) {
        deleteFile(path);

        FileOutputStream outStream = null;
        BufferedOutputStream out = null;
        try {
            File f = new File(path);
            File parent = f.getParentFile();
            makeDirs(parent);

            outStream = new FileOutputStream(f);
            out = new BufferedOutputStream(outStream);
            out.write(bytes);
            out.flush();

            CommonUtils.closeAll(outStream, out);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.closeAll(outStream, out);
            // A failed write removes the partial file, so the path holds either the full bytes or
            // nothing.
            deleteFile(path);
        }
    }

    /**
     * Reads the whole file into memory. Returns null if the file cannot be opened or read.
     */
    public static byte[] readBytes(String path) {
        byte[] res = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            res = readAllBytes(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(inputStream);
        }

        return res;
    }

    /**
     * Reads until end of stream in 1 KiB chunks. An empty stream gives a zero-length array, and an
     * IOException gives null.
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        byte[] res = null;
        ByteArrayOutputStream outStream = null;

        try {
            outStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024]; //buf用于临时存放数据的数组
            int len = 0;    //len用于存储每次读取的字节数
            while((len = inputStream.read(buf))!=-1){
                outStream.write(buf,0,len);    //往outStream中写入数据
            }
            res = outStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed here, so it cannot be reused after this call.
            CommonUtils.closeAll(inputStream, outStream);
        }
        return res;
    }

    /**
     * Builds a name from the local time in the pattern yyyyMMdd_HHmmss_SSS, an underscore, a short
     * nanoTime-derived suffix and extWithDot. The extension is appended as given, so pass its
     * leading dot.
     */
    public static String buildTimestampName(String extWithDot) {
        String fileTime = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
        // The nanoTime suffix separates names created within the same millisecond, though it does
        // not guarantee they differ.
        String nanos = "_" + (System.nanoTime() % 10000);
        return fileTime + nanos + extWithDot;
    }

    public static String generatePath(String dirPath, String extWithDot) {
        return joinPath(dirPath, buildTimestampName(extWithDot));
    }

    /**
     * A relative dirPath is resolved against the process working directory by getAbsolutePath.
     */
    public static String joinPath(String dirPath, String fileName) {
        File dir = new File(dirPath, fileName);
        return dir.getAbsolutePath();
    }

    private static void log(String msg) {
        Logger.logDebug("FileUtils", msg);
    }

    /**
     * With no listener set, nothing is protected.
     */
    private static boolean isProtected(File f) {
        return listener != null ? listener.isProtected(f) : false;
    }

}
