package com.uc.base.net.retry;

/**
 * Called when a retry is due, with the data that was handed to RetryTask.retry.
 */
public interface RetryCallback<T> {
    void onRetry(T data);
}
