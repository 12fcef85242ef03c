/*
 * As an Application.ActivityLifecycleCallbacks singleton, fans each lifecycle event out to its
 * listener list. A count of started activities decides foreground and background: onForeground is
 * sent when it rises to 1 and onBackground when it falls to 0. A switch between two activities,
 * where the new one starts before the old one stops, fires neither. Each resume and pause goes out
 * twice per listener, as onActivityResumed then onResumed, and onActivityPaused then onPaused.
 */
package com.uc.vmlite.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide activity lifecycle hub. It is registered once with the Application and forwards each
 * callback to the registered ActivityCallbacks. The app counts as in the foreground while at least
 * one activity is started; onForeground and onBackground fire on the first start and the last stop.
 */
public class ActivityLifecycleHub implements Application.ActivityLifecycleCallbacks {

    /**
     * Every hook is a no-op by default, so listeners override only what they use.
     */
    public interface ActivityCallback {
        default void onActivityStarted(Activity activity) {
        }

        default void onActivityStopped(Activity activity) {
        }

        default void onActivityResumed(Activity activity) {
        }

        default void onActivityPaused(Activity activity) {
        }

        default void onResumed(Activity activity) {
        }

        default void onPaused(Activity activity) {
        }

        default void onForeground(Activity activity) {
        }

        default void onBackground(Activity activity) {
        }
    }

    private static class Holder {
        /**
         * The holder class defers creating the instance until getInstance first runs, and class
         * initialization makes that creation happen only once.
         */
        private static final ActivityLifecycleHub INSTANCE = new ActivityLifecycleHub();
    }

    /**
     * Copy-on-write lets a listener add another listener during a dispatch loop; the loop keeps
     * iterating its old snapshot, so the new listener first hears the next event.
     */
    private final List<ActivityCallback> callbacks = new CopyOnWriteArrayList<>();
    private int startedCount;

    public static ActivityLifecycleHub getInstance() {
        return Holder.INSTANCE;
    }

    private ActivityLifecycleHub() {
    }

    public void addCallback(ActivityCallback callback) {
        // Null and an already added listener are ignored, so registering the same object twice
        // still delivers each event once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Same as addCallback, as are register and registerCallback.
     */
    public void addListener(ActivityCallback callback) {
        addCallback(callback);
    }

    public void register(ActivityCallback callback) {
        addCallback(callback);
    }

    public void registerCallback(ActivityCallback callback) {
        addCallback(callback);
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counting before the loop lets every listener see the first start; going from 0 to 1
        // sends onForeground, then onActivityStarted, to each listener.
        startedCount++;
        for (ActivityCallback callback : callbacks) {
            if (startedCount == 1) {
                callback.onForeground(activity);
            }
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityCallback callback : callbacks) {
            callback.onActivityResumed(activity);
            callback.onResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityCallback callback : callbacks) {
            callback.onActivityPaused(activity);
            callback.onPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0 so a stop without a counted start cannot drive the count negative and hide
        // the next foreground.
        startedCount = Math.max(0, startedCount - 1);
        for (ActivityCallback callback : callbacks) {
            callback.onActivityStopped(activity);
            // For each listener, onBackground follows onActivityStopped, and only when the last
            // started activity stops.
            if (startedCount == 0) {
                callback.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
