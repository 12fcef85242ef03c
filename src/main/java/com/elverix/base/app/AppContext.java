/*
 * Holds one application-wide Context and one shared Handler in static fields, so that code with no
 * Context or Handler of its own can reach them; setContext must run before getContext returns
 * anything but null.
 */
package com.elverix.base.app;

import android.content.Context;
import android.os.Handler;

/**
 * A {@link Context} holder for static usage
 */
public class AppContext {
    private static Context context;
    private static Handler mainHandler = new Handler();

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * post, postDelayed and removeCallbacks all go through this one shared handler, so a Runnable
     * posted here can be removed here.
     */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }
}
