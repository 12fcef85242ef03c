package com.uc.vmlite.manager;

import android.app.Activity;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.utils.PrefUtils;

/**
 * Splits app use into sessions. A session starts when the app comes to the foreground after more
 * than SESSION_GAP_MILLIS in the background, and its length is logged when the app goes to the
 * background. start() opens the first session, since the app is already in front by then.
 */
public class SessionManager implements ActivityLifecycleHub.ActivityCallback {

    static final long SESSION_GAP_MILLIS = 30 * 1000L;

    private static class Holder {
        private static final SessionManager INSTANCE = new SessionManager();
    }

    private boolean started;
    private long sessionStart;
    private long backgroundTime;

    public static SessionManager getInstance() {
        return Holder.INSTANCE;
    }

    private SessionManager() {
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        beginSession(System.currentTimeMillis());
        ActivityLifecycleHub.getInstance().addCallback(this);
    }

    private void beginSession(long now) {
        sessionStart = now;
        int count = PrefUtils.getInt("session_count", 0) + 1;
        PrefUtils.putInt("session_count", count);
        Analytics.getInstance().logEvent("session", "action", "start", "count", String.valueOf(count));
    }

    @Override
    public void onForeground(Activity activity) {
        long now = System.currentTimeMillis();
        if (backgroundTime > 0 && now - backgroundTime > SESSION_GAP_MILLIS) {
            beginSession(now);
        }
        backgroundTime = 0;
    }

    @Override
    public void onBackground(Activity activity) {
        backgroundTime = System.currentTimeMillis();
        Analytics.getInstance().logEvent("session", "action", "pause",
                "duration", String.valueOf((backgroundTime - sessionStart) / 1000L));
    }
}
