/*
 * Passes arbitrary objects, not just Bundle values, to a started activity. attachTo stores the
 * params in a static map under a random token and puts that token into the intent. The lifecycle
 * listener registered by install looks up the token when the activity is created and binds the
 * params to that activity, where fromActivity reads them. The pending entry is dropped when that
 * activity finishes, and install must run before such activities are created or fromActivity
 * returns null.
 */
package com.uc.vmlite.router.api.dispatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class RouteParams {
    private static final ActivityLifecycleListener lifecycleListener = new ActivityLifecycleListener();
    /**
     * Weak keys let an entry go once its activity is garbage collected.
     */
    private static final WeakHashMap<Context , RouteParams> activityParams = new WeakHashMap<>();
    /**
     * Maps each token to its params; an entry lives until its activity is destroyed while
     * finishing.
     */
    private static final Map<String, RouteParams> pendingParams = new HashMap<>();
    private Map<String, Object> params;

    private RouteParams(){
        params = new HashMap<String, Object>();
    }

    public static void install(Application application) {
        application.registerActivityLifecycleCallbacks(lifecycleListener);
    }

    public static RouteParams create() {
        return new RouteParams();
    }

    public static RouteParams fromActivity(Context activity) {
        // Null when the activity was started without attached params or the listener was never
        // installed.
        return activityParams.get(activity);
    }

    void attachTo(Intent intent) {
        // Ten characters from a 62-symbol alphabet. A repeated token would replace the earlier
        // entry in pendingParams.
        String random = randomToken(10);
        intent.putExtra("@@#$$$lwtjjfgosuf0sfiosfwflkwrlkw", random);

        // The entry is removed when the matching activity finishes, so a re-created instance still
        // finds its params.
        pendingParams.put(random, this);
    }

    public RouteParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public <T> T get(String key) {
        // The cast is unchecked: a wrong target type fails with ClassCastException where the
        // caller assigns the result, and a missing key gives null.
        return (T) params.get(key);
    }

    private String randomToken(int length) {
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();

        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < length; i++) {
            sb.append(str.charAt(rand.nextInt(str.length())));
        }

        return sb.toString();
    }


    private static class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Intent intent = activity.getIntent();
            if (intent == null) {
                return;
            }

            try {
                String random = intent.getStringExtra("@@#$$$lwtjjfgosuf0sfiosfwflkwrlkw");
                // A re-created activity with the same intent finds the same params again.
                RouteParams params = pendingParams.get(random);
                // Intents without the token extra give a null lookup and are skipped.
                if (params == null)
                    return;

                activityParams.put(activity, params);
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Intent intent = activity.getIntent();
            // Destroys that are not finishing, such as during a configuration change, keep the
            // entry.
            if (activity.isFinishing() && intent != null) {
                pendingParams.remove(intent.getStringExtra("@@#$$$lwtjjfgosuf0sfiosfwflkwrlkw"));
            }
        }

    }
}
