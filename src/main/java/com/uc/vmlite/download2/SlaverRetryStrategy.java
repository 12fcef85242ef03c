/*
 * Decides whether a failed download slaver should be retried, and keeps a per-slaver-id attempt
 * counter in retryMap. shouldRetry picks a ceiling from the slaver's error. Errors that already
 * carry a negative code go through the getRetryCountByCode table. Others go through
 * getRetryCountByCause, which first writes a negative code into the exception based on its cause
 * and HTTP status. Each granted retry is returned only after a one-second pause, and the counter
 * is dropped once the ceiling is reached.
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

public class SlaverRetryStrategy {

    /**
     * Attempts used so far, keyed by slaver id; an entry exists from the first granted retry until
     * shouldRetry refuses.
     */
    private android.support.v4.util.ArrayMap<Integer, Integer> retryMap = new android.support.v4.util.ArrayMap<>();

    /**
     * One count is shared across error kinds for an id. After 5 retries under -9004 (ceiling 100),
     * a switch to -9003 (ceiling 3) gives 5 >= 3, so the call returns false and drops the entry.
     * The one-second sleep runs while this object's lock is held, so concurrent calls for other
     * slavers wait behind it.
     */
    public synchronized boolean shouldRetry(DownloadSlaver slaver) {
        int retryCount;
        // Used as the ceiling when the slaver reports no error at all.
        int maxRetryCount = 60;
        if (this.retryMap.containsKey(slaver.getId())) {
            retryCount = this.retryMap.get(slaver.getId()).intValue();
        } else {
            retryCount = 0;
        }
        DownloadException error = slaver.getError();
        if (error != null) {
            if (error.getErrorCode() < 0) {
                maxRetryCount = getRetryCountByCode(error, 60);
            } else {
                maxRetryCount = getRetryCountByCause(error, 60);
            }
        }
        // Example: a ceiling of 3 returns true with counts 1, 2 and 3, then false on the fourth
        // call; a ceiling of 0 refuses at once.
        if (retryCount < maxRetryCount) {
            retryCount++;
            this.retryMap.put(slaver.getId(), retryCount);
            LogUtils.debug("after sleep 1000 slaver connection will retry at " + retryCount + " times of " + maxRetryCount + ", url:" + slaver.getUrl());
            SystemClock.sleep(1000);
            return true;
        }
        // Removing the entry means the next run of failures for this id starts again from zero.
        this.retryMap.remove(slaver.getId());
        return false;
    }

    /**
     * Maps a negative code to a ceiling. -9011 and -9002 give 0; -9001, -9004 and -2100 give 100;
     * -9007 gives 10; -9003, -2062 and -2063 give 3. -9010, -2001, -2064, -9009, -9030 and -9031
     * keep the starting value 1, and any other code gets defaultRetryCount.
     */
    public int getRetryCountByCode(DownloadException exception, int defaultRetryCount) {
        int retryCount = 1;
        if (exception.getErrorCode() == -9011) {
            retryCount = 0;
        } else if (exception.getErrorCode() == -9002) {
            retryCount = 0;
        } else if (exception.getErrorCode() == -9001) {
            retryCount = 100;
        } else if (exception.getErrorCode() == -9003) {
            retryCount = 3;
        } else if (exception.getErrorCode() == -9004) {
            retryCount = 100;
        } else if (exception.getErrorCode() != -9007) {
            if (!(exception.getErrorCode() == -9010 || exception.getErrorCode() == -2001)) {
                if (exception.getErrorCode() == -2062) {
                    retryCount = 3;
                } else if (exception.getErrorCode() == -2063) {
                    retryCount = 3;
                } else if (exception.getErrorCode() != -2064) {
                    if (exception.getErrorCode() == -2100) {
                        retryCount = 100;
                    } else if (!(exception.getErrorCode() == -9009 || exception.getErrorCode() == -9030 || exception.getErrorCode() == -9031)) {
                        retryCount = defaultRetryCount;
                    }
                }
            }
        } else {
            retryCount = 10;
        }
        return retryCount;
    }

    /**
     * Classifies the error by its cause, writes a matching code back into the exception and
     * returns the ceiling; a null exception or a null cause leaves both the code and
     * defaultRetryCount unchanged.
     */
    public int getRetryCountByCause(DownloadException exception, int defaultRetryCount) {
        if (exception != null) {
            // The DNS, connect and socket exception types tested next are IOException subclasses,
            // so they must be checked before the generic IOException branch or they would land
            // there.
            Throwable cause = exception.getCause();
            //目前网络不通处理比较简单的快速重试吧
            if (cause instanceof UnknownHostException || cause instanceof ConnectException || cause instanceof ConnectTimeoutException
                    || cause instanceof SocketTimeoutException || cause instanceof SocketException) {
                exception.setErrorCode(-9001);
                defaultRetryCount = 100;
            } else if (cause instanceof FileNotFoundException) {
                //服务器返回403错误等同于文件不存在.上报错误码-9002
                if (exception.getHttpResponseCode() == 403) {
                    exception.setErrorCode(-9002);
                    defaultRetryCount = 0;
                } else if (exception.getHttpResponseCode() < 400 || exception.getHttpResponseCode() > 499 || exception.getHttpResponseCode() == 408) {
                    // Statuses outside 400-499, plus 408, become the negated status with 100
                    // retries, e.g. 500 becomes -500; the remaining 4xx statuses fall through to
                    // -9002 with one retry.
                    exception.setErrorCode(-exception.getHttpResponseCode());
                    defaultRetryCount = 100;
                } else {
                    exception.setErrorCode(-9002);
                    defaultRetryCount = 1;
                }
            } else if (cause instanceof IOException) {
                // The whole exception's toString is searched for the message, not only the cause's
                // message.
                String msg = exception.toString();
                if (msg.indexOf("No space left") >= 0 || msg.indexOf("No Space Left") >= 0) {
                    exception.setErrorCode(-9011);
                    defaultRetryCount = 0;
                } else if (exception.getHttpResponseCode() == 401 || exception.getHttpResponseCode() == 403) {
                    exception.setErrorCode(-9003);
                    defaultRetryCount = 3;
                } else if (!NetworkUtil.isNetworkAvailable(BaseApplication.getAppContext())) {
                    // With 401 and 403 ruled out, a missing connection gets the same code and
                    // ceiling as the socket branch above.
                    exception.setErrorCode(-9001);
                    defaultRetryCount = 100;
                } else {
                    exception.setErrorCode(-9004);
                    defaultRetryCount = 100;
                }
            } else if (cause != null) {
                exception.setErrorCode(-9009);
                defaultRetryCount = 1;
            }
        }
        return defaultRetryCount;
    }

    @Override
    public String toString() {
        return "SlaverRetryStrategy{" +
                "mRetryMap=" + retryMap +
                '}';
    }
}
