/*
 * Writes info and error logs under one tag only when a static switch is on. Badge messages use a
 * separate tag and are logged unconditionally.
 */
package com.uc.vmlite.redpoint;

import android.util.Log;

public class RedPointLog {

    private static boolean enabled = false;
    private static boolean debugEnabled;

    public static void setEnabled(boolean enabled1) {
        enabled = enabled1;
    }

    public static void info(String string) {
        if (enabled || debugEnabled) Log.i("TAG_RED_LOG", string);
    }

    public static void error(String string) {
        if (enabled || debugEnabled) Log.e("TAG_RED_LOG", string);
    }

    public static void logBadge(String string) {
        Log.d("TAG_RED_LOG_BADGE", string);
    }
}
