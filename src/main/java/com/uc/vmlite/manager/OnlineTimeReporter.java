/*
 * Measures how long an activity stays started and logs the elapsed whole seconds as an online_time
 * analytics event on stop.
 */
package com.uc.vmlite.manager;

import android.app.Activity;

import com.uc.vmlite.common.Analytics;

public class OnlineTimeReporter implements ActivityLifecycleHub.ActivityCallback {
    private long startTime = 0L;

    @Override
    public void onActivityStarted(Activity activity) {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Integer division truncates, so 2500 ms logs "2".
        long duration = (System.currentTimeMillis() - startTime) / 1000L;
        Analytics.getInstance().logEvent("online_time", "online", String.valueOf(duration));
    }
}
