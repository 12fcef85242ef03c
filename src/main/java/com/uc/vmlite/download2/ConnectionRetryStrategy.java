/*
 * Decides whether a failed segmented download task should run again, and keeps a count per task of
 * the retries already granted. shouldRetry picks a limit from the task's error. An error code that
 * is already negative is looked up in a fixed table; otherwise the exception's cause and HTTP
 * status are classified, which also writes a negative code back onto the exception. While the
 * count is below the limit, it is incremented and the calling thread sleeps one second before true
 * is returned. Once the limit is reached, the count is dropped and false is returned.
 */
package com.uc.vmlite.download2;

import android.os.SystemClock;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.utils.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class ConnectionRetryStrategy {

    /**
     * Retry counts keyed by buildTaskKey; all reads and writes happen inside the synchronized
     * shouldRetry.
     */
    private android.support.v4.util.ArrayMap<String, Integer> retryCounts =
            new android.support.v4.util.ArrayMap<String, Integer>();

    public synchronized boolean shouldRetry(SegmentedDownloadTask task) {
        // Limit used when the task has no error, or when neither classifier recognises its code or
        // cause.
        int maxRetryCount = 60;
        String retryKey = buildTaskKey(task);
        int retryCount = 0;

        if (retryCounts.containsKey(retryKey)) {
            retryCount = retryCounts.get(retryKey);
        }
        DownloadException e = task.getError();
        if (e != null) {
            // Negative codes are the ones the table below knows, and retryCountByCause writes such
            // codes; zero or positive codes are classified from the cause instead.
            if (e.getErrorCode() < 0) {
                maxRetryCount = retryCountByCode(e, maxRetryCount);
            } else {
                maxRetryCount = retryCountByCause(e, maxRetryCount);
            }
        }

        // Example: a connection error gives a limit of 100. The first failure sees count 0, stores
        // 1 and retries; the 101st failure sees 100 and gives up. A limit of 0 refuses on the
        // first failure. Removing the entry means a later failure with the same key starts
        // counting from zero again.
        if (retryCount >= maxRetryCount) {
            retryCounts.remove(retryKey);
            return false;
        } else {
            retryCount++;
            retryCounts.put(retryKey, retryCount);

            LogUtils.debug("after sleep 1000 slaver connection will retry at " + retryCount +
                    " times of " + maxRetryCount + ", url:" + task.getUrl());
            // Blocks the thread that reported the failure for one second before the caller
            // resubmits the task.
            SystemClock.sleep(1000);

            return true;
        }
    }

    public String buildTaskKey(SegmentedDownloadTask task) {
        // The same path and url always give the same key, so every retry of one task shares one
        // count.
        return "master_" + (task.getPath() + task.getUrl()).hashCode() + "_key";
    }

    // 按已有错误码决定最大重试次数
    public int retryCountByCode(DownloadException e, int defaultRetryCount) {
        int ret = defaultRetryCount;

        // Codes not matched here leave defaultRetryCount unchanged. A limit of 0 stops on the
        // first failure, 1 allows one retry and 100 allows many.
        if (e.getErrorCode() == -9011) {
            ret = 0;
        } else if (e.getErrorCode() == -9002) {
            ret = 0;
        } else if (e.getErrorCode() == -9001) {
            ret = 100;
        } else if (e.getErrorCode() == -9003) {
            ret = 3;
        } else if (e.getErrorCode() == -9004) {
            ret = 100;
        } else if (e.getErrorCode() == -9007) {
            ret = 10;
        } else if (e.getErrorCode() == -9010 || e.getErrorCode() == -2001) {
            ret = 1;
        } else if (e.getErrorCode() == -2062) {
            ret = 3;
        } else if (e.getErrorCode() == -2063) {
            ret = 3;
        } else if (e.getErrorCode() == -2064) {
            ret = 1;
        } else if (e.getErrorCode() == -2100) {
            ret = 100;
        } else if (e.getErrorCode() == -9009
                || e.getErrorCode() == -9030
                || e.getErrorCode() == -9031) {
            ret = 1;
        }

        return ret;
    }

    // 按异常原因设置错误码，并决定最大重试次数
    public int retryCountByCause(DownloadException e, int defaultRetryCount) {
        // The order of checks matters: the socket and connect exceptions and FileNotFoundException
        // are IOException subclasses, so they must be tested before the general IOException
        // branch. A null exception or a null cause leaves both the default and the error code
        // untouched.
        int ret = defaultRetryCount;

        if (e != null) {
            Throwable cause = e.getCause();
            if (cause instanceof UnknownHostException ||
                    cause instanceof ConnectException ||
                    cause instanceof ConnectTimeoutException ||
                    cause instanceof SocketTimeoutException ||
                    cause instanceof SocketException) {
                e.setErrorCode(-9001);
                ret = 100;
            } else if (cause instanceof FileNotFoundException) {
                // Example: HTTP 403 gives code -9002 and no retry, and 404 gives -9002 and one
                // retry. 408 or 500 falls to the else branch and becomes -408 or -500 with up to
                // 100 retries.
                if (e.getHttpResponseCode() == 403) {
                    e.setErrorCode(-9002);
                    ret = 0;
                } else if (e.getHttpResponseCode() >= 400 && e.getHttpResponseCode() <= 499 && e.getHttpResponseCode() != 408) {
                    e.setErrorCode(-9002);
                    ret = 1;
                } else {
                    e.setErrorCode(-e.getHttpResponseCode());
                    ret = 100;
                }
            } else if (cause instanceof IOException) {
                String errorInfo = e.toString();
                // A disk-full message is matched in the exception's string form, in either
                // capitalisation; retrying cannot free space, so the limit is 0.
                if (errorInfo.indexOf("No space left") >= 0 ||
                        errorInfo.indexOf("No Space Left") >= 0) {
                    e.setErrorCode(-9011);
                    ret = 0;
                } else if (e.getHttpResponseCode() == 401 || e.getHttpResponseCode() == 403) {
                    ret = 3;
                    e.setErrorCode(-9003);
                } else {
                    // Any other I/O error is tagged -9001 when the device reports no network and
                    // -9004 otherwise; both allow 100 retries.
                    if (!NetworkUtil.isNetworkAvailable(BaseApplication.getAppContext())) {
                        e.setErrorCode(-9001);
                        ret = 100;
                    } else {
                        e.setErrorCode(-9004);
                        ret = 100;
                    }
                }
            } else if (cause != null) {
                // Any remaining cause that is not an I/O error gets a single retry.
                e.setErrorCode(-9009);
                ret = 1;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "DefaultConnectionRetryStrategy{" +
                "mRetryMap=" + retryCounts +
                '}';
    }
}
