package com.lanreza.rainbow.retry;

import android.os.SystemClock;

import com.lanreza.rainbow.UploadSdk;
import com.lanreza.rainbow.upload.ChunkResult;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Retry counts are kept per step key for the life of this instance, so each step draws on its own
 * budget. This method never resets the count.
 */
public class RetryStrategy implements ChunkRequestStrategy {
    private final Map<String, Integer> retryCounts = new HashMap<>();

    @Override
    public boolean shouldRetry(String key, ChunkResult chunkResult) {
        if (key != null && chunkResult != null) {
            int retries = 0;
            if (retryCounts.containsKey(key)) {
                retries = retryCounts.get(key);
            }
            int code = chunkResult.getCode();
            int retryLimit;
            // Server errors (5xx) are never retried.
            if ((code >= 500 && code < 600)) {
                return false;
            }
            // Codes 300 to 499 and 999 use the status table. Every other result, including codes
            // below 300, is judged by its exception, with a default limit of 30.
            if ((code >= 300 && code < 500) || code == 999) {
                retryLimit = getRetryLimitForStatus(code, 30);
            } else {
                retryLimit = getRetryLimitForException(chunkResult, 30);
            }


            // retries counts the retries already granted. For example, 404 allows 1, so the
            // second failure on that key returns false. The sleep below blocks the calling
            // thread.
            if (retries < retryLimit) {
                retryCounts.put(key, retries + 1);
                //重试一次等待2秒
                SystemClock.sleep(2000);
                return true;
            }
        }
        return false;
    }

    /**
     * 根据http状态码获取 重试的最大次数
     */
    public int getRetryLimitForStatus(int status, int defaultLimit) {
        // Codes that are not listed keep defaultLimit. For example, 429 gets the caller's 30.
        int limit = defaultLimit;
        switch (status) {
            case 300:
            case 301:
            case 302:
            case 403:
                limit = 100;
                break;
            case 400:
            case 402:
            case 401:
                //只重试5次
                limit = 5;
                break;
            case 404:
            case 405:
            case 406:
                //只重试1次
                limit = 1;
                break;
            case 415:
            case 416:
                //只重试5次
                limit = 5;
                break;
            case 407:
            case 408:
            case 409:
            case 410:
            case 411:
            case 413:
            case 414:
            case 417:
            case 418:
            case 419:
            case 420:
            case 421:
            case 422:
            case 423:
            case 412:
                limit = 10;
                break;
            case 999:
                limit = 1000;
                break;
            default:
                break;
        }

        return limit;
    }

    /**
     * 根据异常信息获取 重试的最大次数
     */
    public int getRetryLimitForException(ChunkResult chunkResult, int defaultLimit) {
        int limit = defaultLimit;
        if (chunkResult != null) {
            boolean connected = UploadSdk.getInstance().getNetworkChecker().isAvailable();
            Throwable throwable = chunkResult.getCause();
            if (throwable instanceof UnknownHostException
                    || throwable instanceof SocketTimeoutException
                    || throwable instanceof ConnectException
                    || throwable instanceof SocketException) {
                // Network errors may retry up to 1000 times while the monitor reports a
                // connection, and not at all while it reports none.
                limit = connected ? 1000 : 0;
            } else if (throwable instanceof FileNotFoundException && throwable.toString().contains("No such file or directory")) {
                limit = 0;
            }
        }
        return limit;
    }
}
