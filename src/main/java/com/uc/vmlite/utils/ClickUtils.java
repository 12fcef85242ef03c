package com.uc.vmlite.utils;

import android.os.SystemClock;

/**
 * Guards against double taps.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    /** True when the previous click was less than 500 ms ago; each call counts as a click. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
