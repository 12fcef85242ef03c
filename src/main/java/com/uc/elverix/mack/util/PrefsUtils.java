/*
 * Reads and writes string and long values in the private "mt.log" SharedPreferences file, using
 * the context held by AppContext. All four methods repeat the same context and preferences lookup
 * on each call. Without a context, getters return "" or 0 and ignore the given default, and
 * setters do nothing. Writes use apply(): the new value is visible in memory at once, and the disk
 * write happens in the background.
 */
package com.uc.elverix.mack.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.elverix.mack.AppContext;

public class PrefsUtils {

    private static final String SP_FILE = "mt.log";

    public static String getString(String key, String defValue) {
        Context context = AppContext.getInstance().getContext();
        // Returns "" here, not defValue, so callers such as getReferPage get "" instead of "debug"
        // before a context is set.
        if (context == null) {
            return "";
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return preferences != null ? preferences.getString(key, defValue) : "";
    }

    public static void putString(String key, String value) {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (preferences != null) {
            editor = preferences.edit();
        }
        if (editor != null) {
            editor.putString(key, value);
            // apply() does not report failure, so a caller cannot tell whether the disk write
            // succeeded.
            editor.apply();
        }
    }

    public static long getLong(String key, long defValue) {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            // Returns 0 without a context, which nextLogId treats as no stored id and re-seeds
            // from the clock.
            return 0;
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return preferences != null ? preferences.getLong(key, defValue) : 0;
    }

    public static void putLong(String key, long value) {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (preferences != null) {
            editor = preferences.edit();
        }
        if (editor != null) {
            editor.putLong(key, value);
            editor.apply();
        }
    }

}
