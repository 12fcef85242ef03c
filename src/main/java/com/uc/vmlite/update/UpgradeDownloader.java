/*
 * Downloads an upgrade APK into a configured directory and reports progress through
 * ProgressListener. Stage 1 is a real HTTP download. Stage 2 is a simulated 2-second progress run,
 * used when a file of matching size and MD5 already exists. startDownload copies url, file name
 * and MD5 from UpdateInfo into fields, resets the cancel flag and stores the listener. Later steps
 * read those fields, so calling startDownload again before a download ends would overwrite them.
 * Real downloads run on a new thread, so stage-1 callbacks arrive off the calling thread.
 */
package com.uc.vmlite.update;

import android.animation.ValueAnimator;
import android.text.TextUtils;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.ui.animation.AnimationUtils2;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.LogUtils;
import com.uc.vmlite.utils.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

class UpgradeDownloader {

    /**
     * Stage is 1 for a real download and 2 for simulated progress. Progress runs 0 to 100, or is
     * -1 when storage is unavailable.
     */
    interface ProgressListener{

        void onProgress(int stage, int progress);

        void onError(int stage, Exception ex, int progress);

        void onComplete(int stage);

    }

    /**
     * Read once when the class loads, so later changes to "gPathDownload" are not seen.
     */
    static final String downloadPath = AppConfig.getConfig("gPathDownload");

    private String url;

    private String fileName;

    private String md5;

    /**
     * Checked only after each written chunk, so a cancel takes effect at the next loop pass.
     */
    private AtomicBoolean cancelled;

    private ProgressListener progressListener;

    UpgradeDownloader(){

        cancelled = new AtomicBoolean(false);

    }

    void startDownload(UpdateInfo info, ProgressListener listener){

        this.url = info.url;

        this.fileName = info.fileName;

        this.md5 = info.md5;

        // Reset so a cancel from an earlier run does not stop this one.
        this.cancelled.set(false);

        this.progressListener = listener;

        this.download(info.size, info.md5);

    }

    private void download(long fileSize, String md5){

        // Fails as stage 1 with progress -1 before any file or network work starts.
        if (!UpdateHelper.isSdCardMounted()) {

            if (progressListener != null) {

                progressListener.onError(1, new RuntimeException("sdcard not mounted"), -1);

            }

            return;

        }

        // 检查文件是否已经下载完成。
        // 已下载则直接模拟进度,不进下载流程
        if (isAlreadyDownloaded(fileSize, md5)) {

            animateProgress();

            return;

        }

        DownloadThread downloadThread = new DownloadThread();

        downloadThread.start();

    }

    /**
     * Treats the file as done only if it exists, its length equals the expected size and its MD5
     * matches. An IOException while hashing returns false, which leads to a fresh download.
     */
    private boolean isAlreadyDownloaded(long fileSize, String md5){

        File targetFile = this.prepareTargetFile();

        // 检查文件是否已经存在
        if (FileUtils2.fileExists(targetFile)) {

            // 检查文件大小
            if (fileSize == targetFile.length()) {

                try {
                    // An empty computed hash never matches. The case-insensitive compare accepts
                    // upper- or lower-case hex.
                    String fileMd5 = MD5Utils.fileMd5(targetFile);

                    // 检查md5是否匹配
                    if (!TextUtils.isEmpty(fileMd5) && fileMd5.equalsIgnoreCase(md5)) {

                        LogUtils.Logger.log("UpgradeDownloader", "file already exist");

                        return true;

                    }

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }

        return false;

    }

    private File prepareTargetFile(){

        File file = new File(downloadPath);

        // mkdir creates only the last directory level. If a parent is missing, the later
        // FileOutputStream open fails and is reported through onError.
        if (!file.exists()) file.mkdir();

        return new File(downloadPath, fileName);

    }

    /**
     * Linearly animates 0 to 100 over 2000 ms. Values below 100 go to onProgress(2, …), and the
     * final 100 goes to onComplete(2). ValueAnimator needs a Looper thread, so this path relies on
     * startDownload being called from one.
     */
    private void animateProgress(){

        if (progressListener == null) return;

        ValueAnimator animator = ValueAnimator.ofInt(0, 100);

        animator.setInterpolator(AnimationUtils2.getInterpolator(AnimationUtils2.InterpolatorType.Linear));

        animator.setDuration(2000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int progress = (int) animation.getAnimatedValue();

                if (progress < 100) {

                    progressListener.onProgress(2, progress);

                }else{

                    progressListener.onComplete(2);

                }

            }

        });

        animator.start();

    }

    private void downloadFile(File file){

        HttpURLConnection conn = null;

        InputStream is = null;

        FileOutputStream os = null;

        // Declared outside the try so the catch can report the last progress reached.
        int progress = 0;

        try {

            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.connect();

            // getContentLength returns -1 when the length is unknown. Progress then stays 0 for
            // the whole download.
            int size = conn.getContentLength();

            is = conn.getInputStream();

            os = new FileOutputStream(file);

            byte[] buff = new byte[5 * 1024];

            int len = 0;

            int readSize = 0;

            boolean completed = false;

            while (true) {

                len = is.read(buff);

                if (len > 0) readSize += len;

                // For example, 2,560 bytes read of 10,240 gives 25. The float division avoids
                // integer truncation to 0 before multiplying by 100.
                if (size > 0) progress = (int) ((float) readSize / (float) size * 100);

                LogUtils.Logger.log("UpgradeDownloader", " progress " + progress + " read size " + len);

                // Progress is also reported on the end-of-stream read, so with a known length the
                // last callback is 100, just before onComplete.
                if (progressListener != null) {

                    progressListener.onProgress(1, progress);

                }

                if (len <= 0) {

                    completed = true;

                    break;

                }

                os.write(buff, 0, len);

                // After a cancel, completed stays false, so neither onComplete nor onError fires.
                // The partial file stays, fails the size check next time, and is downloaded again.
                if (cancelled.get()) {

                    break;

                }

            }

            // Closing before hashing makes sure every written byte is on disk. The finally block
            // closes both streams again quietly.
            os.close();

            is.close();

            // An empty expected MD5 skips verification. A mismatch deletes the file and throws,
            // and the catch turns that into onError(1, ex, progress), usually with progress 100.
            if (completed) {

                // 校验下载文件的md5
                if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(MD5Utils.fileMd5(file))) {

                    file.delete();

                    throw new IOException("md5 mismatch");

                }

                if (progressListener != null) {

                    progressListener.onComplete(1);

                }

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            if (progressListener != null) {

                progressListener.onError(1, ex, progress);

            }

        } finally {

            FileUtils2.closeQuietly(os);

            FileUtils2.closeQuietly(is);

            if (conn != null) conn.disconnect();

        }

    }

    /**
     * Resolves the target file and downloads on this worker thread, so every stage-1 callback runs
     * here.
     */
    private class DownloadThread extends Thread{

        @Override
        public void run() {

            File file = prepareTargetFile();

            downloadFile(file);

        }

    }

}
