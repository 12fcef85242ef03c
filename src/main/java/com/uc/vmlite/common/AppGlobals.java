/*
 * Holds static app-wide state: the context and debug flag set by init, and a NamedHandler that
 * post and postDelayed queue runnables on.
 */
package com.uc.vmlite.common;

import android.content.Context;
import android.os.Handler;

public class AppGlobals {

    private static Context appContext;

    private static boolean debugMode;

    /**
     * Created when the class loads through Handler's no-argument constructor, so it binds to the
     * looper of the thread that first uses AppGlobals.
     */
    protected static Handler mainHandler = new NamedHandler("BaseApplicationHandler");

    public static void init(Context context, boolean debug) {
        appContext = context;
        debugMode = debug;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static void post(Runnable run) {
        mainHandler.post(run);
    }

    public static void postDelayed(Runnable run, long delay) {
        mainHandler.postDelayed(run, delay);
    }
}
