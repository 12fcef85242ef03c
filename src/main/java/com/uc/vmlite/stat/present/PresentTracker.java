/*
 * Singleton that keeps a set of currently present names and logs them with the activity's class
 * name when an activity goes to the background. The names are joined with a trailing bar, so a and
 * b give "a|b|" in HashSet order, and the log is posted one second later on the main thread.
 * Removals are also delayed one second, so a name removed just before backgrounding still appears
 * in the snapshot.
 */
package com.uc.vmlite.stat.present;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.ActivityLifecycleHub;

import java.util.HashSet;
import java.util.Set;

public class PresentTracker {

    private Set<String> presents;
    private Handler handler;

    private static class Holder {
        private static PresentTracker instance = new PresentTracker();
    }

    public static PresentTracker getInstance() {
        return Holder.instance;
    }

    private PresentTracker() {
        ActivityLifecycleHub.getInstance().register(new ActivityLifecycleHub.ActivityCallback() {
            @Override
            public void onForeground(Activity activity) {

            }

            @Override
            public void onBackground(final Activity activity) {
                final StringBuilder sb = new StringBuilder();
                // The snapshot is taken at once, so names added during the one-second delay are
                // not in it.
                for (String present : presents) {
                    sb.append(present).append("|");
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.getInstance().logEvent("action_bg"
                                , "act", activity.getClass().getSimpleName()
                                , "presents", sb.toString()
                        );
                    }
                }, 1000);
            }
        });
        presents = new HashSet<>();
        handler = new Handler(Looper.getMainLooper());
    }

    public void addPresent(String present) {
        presents.add(present);
    }

    public void removePresent(final String present) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presents.remove(present);
            }
        }, 1000);
    }

}
