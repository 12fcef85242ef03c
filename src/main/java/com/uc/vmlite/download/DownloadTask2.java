/*
 * Runs one HTTP download on whatever thread calls run, streaming the body into a temporary file
 * and reporting to the listener given at construction. run drives doDownload, which opens the
 * connection, checks the status and free space, then calls copyStream; the outcome picks the final
 * state. Each setState records the state at once and hands a Runnable to DownloadManager3, which
 * decides where listeners are notified. cancel only sets a flag, so a cancel takes effect at the
 * next check in doDownload or the copy loop.
 */
package com.uc.vmlite.download;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.utils.FileUtils2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Downloads url into filePath + ".tmp" and renames the file to filePath on success. Callbacks for
 * every state are handed to DownloadManager3.onTaskStateChanged with this task.
 */
public class DownloadTask2 implements Runnable {

    /**
     * Minimum gap between progress reports; the first chunk reports at once because the last
     * report time starts at 0.
     */
    private static int PROGRESS_INTERVAL_MS = 300;

    private static final int STATE_READY = 1;
    private static final int STATE_RUNNING = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAILED = 4;
    private static final int STATE_CANCELLED = 5;

    /**
     * The temporary file is created here, at construction, before the task is ever run.
     */
    public DownloadTask2(String url, String filePath, DownloadListener listener) {

        if (listener != null) {
            this.listeners.add(listener);
        }

        this.filePath = filePath;
        this.url = url;
        this.tempPath = filePath + ".tmp";
        this.resumeOffset = 0;
        this.lastReportedBytes = 0;
        initFiles();
    }

    @Override
    public void run() {
        try {
            long total = doDownload();
            // A cancel is reported as such, and what came in is not committed. Otherwise zero bytes
            // counts as failure.
            if (cancelled) {
                setState(STATE_CANCELLED, "download cancelled");
            } else if (total > 0) {
                commitFile();
                setState(STATE_SUCCESS, "download success");
            } else {
                setState(STATE_FAILED, "size is 0");
            }

        } catch (Throwable e) {
            // Any throwable, including HTTP, space and timeout errors from doDownload, ends as
            // STATE_FAILED with its text as message.
            DownloadManager3.logError("download exception:" + e.toString());
            setState(STATE_FAILED, e.toString());
        } finally {

            // Closes what doDownload left open when it threw before its own cleanup; close errors
            // are ignored so the state already reported stands.
            try {
                if (tempStream != null) {
                    this.tempStream.close();
                }
            } catch (Throwable th) {
                // ignore
            }

            try {
                if (httpClient != null) {
                    httpClient.disconnect();
                }
            } catch (Throwable th) {
                // ignore
            }
        }
    }

    /**
     * A failed createNewFile is only logged; the "rw" RandomAccessFile opened in doDownload
     * creates the file if it is still missing.
     */
    private void initFiles() {
        finalFile = new File(filePath);
        tempFile = new File(tempPath);

        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();

            } catch (IOException e) {
                DownloadManager3.logError("download create temp file faile:" + e.toString());
            }
        }

        this.downloadedBytes = 0;
        this.params = new HashMap<String, String>();
        this.headers = new HashMap<String, String>();
        state = STATE_READY;
    }

    private void commitFile() {
        tempFile.renameTo(finalFile);
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Deletes both the partial and the finished file.
     */
    public void removeFiles() {
        tempFile.delete();
        finalFile.delete();
    }

    public boolean isFailed() {
        return state == STATE_FAILED;
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    /**
     * Only sets the flag; doDownload and copyStream stop at their next check and run then reports
     * STATE_CANCELLED.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public String getUrl() {
        return this.url;
    }

    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    public DownloadInfo getInfo() {
        return this.info;
    }

    private void setState(final int state, final String msg) {
        // state is set at once on the download thread, so isRunning reflects it before listeners
        // hear of it; the loops below run wherever DownloadManager3 runs the Runnable and read the
        // byte counts at that time.
        this.state = state;
        DownloadManager3.getInstance().onTaskStateChanged(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case STATE_RUNNING:
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadProgress(url, totalBytes, downloadedBytes);
                        }
                        break;

                    case STATE_SUCCESS:
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadSuccess(url, filePath);
                        }
                        break;

                    case STATE_FAILED:
                        // Failure resets the byte count before notifying, and every failure
                        // carries error code 0.
                        downloadedBytes = 0;
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadFailed(url, 0, msg);
                        }
                        break;

                    case STATE_CANCELLED:
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadCancelled(url);
                        }
                        break;
                }
            }
        }, this);
    }

    /**
     * cancelled is checked between each blocking step, and a cancel returns 0. A non-200 status is
     * logged and ends the attempt with an IOException. For 302, the Location header is logged too.
     */
    private long doDownload() throws IOException {
        // Each attempt counts from zero and writes the temp file from its start.
        downloadedBytes = 0;

        tempStream = new RandomAccessFile(tempFile, "rw");
        // HttpURLConnection, as DefaultNetwork uses: a bundled Apache client clashes with the
        // platform's own org.apache.http.conn.ssl classes. Like AndroidHttpClient, it follows no
        // redirect and times out after 60 s.
        this.httpClient = (HttpURLConnection) new URL(url).openConnection();
        HttpURLConnection request = httpClient;
        request.setRequestProperty("User-Agent", "SimpleDownloadTask");
        request.setInstanceFollowRedirects(false);
        request.setConnectTimeout(60000);
        request.setReadTimeout(60000);

        if (cancelled) {
            return 0;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            request.setRequestProperty(entry.getKey(), entry.getValue());
        }

        DownloadManager3.logError("download execute");
        // getResponseCode sends the request and blocks until the status line arrives, bounded by
        // the 60 s timeouts.
        int status = request.getResponseCode();

        if (cancelled) {
            return 0;
        }

        if (status != 200) {
            String urlValue = null;
            if (status == 302) {
                urlValue = request.getHeaderField("Location") != null ? request.getHeaderField("Location") : "";
            }
            Analytics.getInstance().logEvent("download_video", "action", "download_error_type",
                    "http_code", status, "url", urlValue);
            throw new IOException("HTTP status " + status);
        }

        if (cancelled) {
            return 0;
        }

        // getContentLengthLong is -1 when the server sends no length; the space check then cannot
        // fail and the completeness check below is skipped.
        totalBytes = request.getContentLengthLong();
        if (info != null) {
            info.setLength(totalBytes);
        }
        // Example: 5,000,000 bytes announced with 4,000,000 free throws before any body is read.
        long freeSize = FileUtils2.getAvailableDataSpace();
        if (totalBytes - downloadedBytes > freeSize) {
            throw new IOException("SD card no memory.");
        }

        if (cancelled) {
            return 0;
        }
        InputStream content = status >= 400 ? request.getErrorStream() : request.getInputStream();
        long total;
        try {
            // The finally block closes the stream and disconnects, nulling httpClient so run's
            // cleanup does not disconnect again.
            total = copyStream(content, tempStream);
        } finally {
            content.close();
            httpClient.disconnect();
            httpClient = null;
            tempStream.close();
        }

        // Example: 3,000 of 5,000 bytes without a cancel throws, so run reports failure; after a
        // cancel the short count is returned and run reports the cancel.
        if (downloadedBytes < totalBytes && totalBytes != -1 && !this.cancelled) {
            throw new IOException("Download incomplete: " + downloadedBytes + " != " + totalBytes);
        }
        return total;
    }

    /**
     * Copies in 8 KB chunks, counting into both the return value and downloadedBytes, until end of
     * stream or cancel.
     */
    private long copyStream(InputStream inputStream, RandomAccessFile outputStream) throws IOException {
        BufferedInputStream input = new BufferedInputStream(inputStream, 8192);
        byte[] data = new byte[8192];
        long total = 0;
        int length;
        long failStart = -1;
        long reportTime = 0;
        while (!cancelled && (length = input.read(data, 0, 8192)) != -1) {
            // A zero-length read starts a stall timer and any data resets it, so only reads
            // returning nothing for over 30 s in a row end the download.
            if (length == 0) {
                if (failStart > 0) {
                    // 超时30秒
                    if (System.currentTimeMillis() - failStart > 30000) {
                        throw new ConnectTimeoutException("connection time out.");
                    }
                } else {
                    failStart = System.currentTimeMillis();
                }
                continue;
            }
            outputStream.write(data, 0, length);
            failStart = -1;
            total += length;
            downloadedBytes += length;

            // Progress goes into info before listeners are told, so the record is at least as
            // current as the event.
            if (System.currentTimeMillis() - reportTime >= PROGRESS_INTERVAL_MS) {
                reportTime = System.currentTimeMillis();
                if (info != null) {
                    info.setProgress(downloadedBytes);
                }
                setState(STATE_RUNNING, "downloading");
            }

        }
        return total;
    }

    /**
     * downloadedBytes is written by the download thread and read by the notification Runnable.
     */
    private long resumeOffset, lastReportedBytes, downloadedBytes, totalBytes;
    private Map<String, String> headers, params;
    private String url, filePath, tempPath;
    private File finalFile, tempFile;
    /**
     * Holds the listener passed to the constructor when it is not null.
     */
    private List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    private RandomAccessFile tempStream;
    private HttpURLConnection httpClient;
    /**
     * taskId stays -1 until setTaskId assigns one.
     */
    private int state, taskId = -1;
    private boolean cancelled;
    /**
     * Shared record: length and progress set here are seen by DownloadManager2's lists, which hold
     * the same object.
     */
    private DownloadInfo info;
}
