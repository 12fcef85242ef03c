/*
 * Tracks a foreground flag from activity start and stop callbacks. On each start it consumes a
 * pending flag, and only a start that finds the flag already clear sends a launch-tracking event
 * with a fixed size of zero.
 */
package com.uc.vmlite.manager;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class DetailSourceReporter implements ActivityLifecycleHub.ActivityCallback {
    private static AtomicBoolean detailReportPending = new AtomicBoolean(true);
    private static boolean inForeground = false;

    private static void setInForeground(boolean fg) {
        inForeground = fg;
    }

    public static void setDetailReportPending(boolean pending) {
        detailReportPending.set(pending);
    }

    private static boolean consumeDetailReportPending() {
        return detailReportPending.getAndSet(false);
    }
    @Override
    public void onActivityStarted(Activity activity) {
        setInForeground(true);
        // The flag starts true, so the first start sends nothing; after that each start reports,
        // until setDetailReportPending(true) suppresses exactly one more.
        if (consumeDetailReportPending()) {
            return;
        }
        reportDetailSource();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        setInForeground(false);
    }

    private void reportDetailSource() {
        int size = 0;
        AppLaunchTracker.trackLaunch(new String[]{"detail_source", String.valueOf(size)}, false);
    }
}
