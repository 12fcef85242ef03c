package com.uc.vmlite.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Puts a screen's window back into its normal state, e.g. when the home screen returns from a
 * full-screen player: no full-screen flag, the screen may turn off, and the status bar style of
 * the app.
 */
public class WindowUtils {

    public static void setupWindow(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarStyle(activity);
    }
}
