/*
 * The Builder passes its settings to RetryTask's package-private constructor. With no other
 * setting, a task makes three retries on the shared background thread, 1, 2 and 4 seconds after
 * its retry calls. With no callback, every retry() returns false.
 */
package com.uc.base.net.retry;

/**
 * Builds a RetryTask: the callback, how many retries at most, and the thread they run on.
 */
public class RetryHelper {

    public enum ThreadMode {
        MAIN, BACKGROUND
    }

    public static class Builder {
        private RetryCallback callback;
        private int retryCount = 3;
        private ThreadMode threadMode = ThreadMode.BACKGROUND;

        public Builder setCallback(RetryCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setThreadMode(ThreadMode threadMode) {
            this.threadMode = threadMode;
            return this;
        }

        public RetryTask build() {
            return new RetryTask(callback, retryCount, threadMode);
        }
    }
}
