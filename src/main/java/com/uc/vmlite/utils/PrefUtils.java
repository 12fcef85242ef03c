/*
 * Wraps one SharedPreferences store behind static getters and setters for strings, longs, ints and
 * booleans. Each setter type comes as a pair. The commit* form writes synchronously and returns
 * whether the write reached storage. The put* form calls apply, which returns at once and reports
 * no result. Every call fetches the store afresh through getPrefs, so no instance is held here.
 */
package com.uc.vmlite.utils;

import android.content.SharedPreferences;

import com.sharedprefs.store.provider.SharedPrefsProvider;
import com.uc.vmlite.common.BaseApplication;

/**
 * Every accessor goes to the "sp_elverix" store. Exceptions are caught and printed, never rethrown,
 * and a failure yields the default or false.
 */
public class PrefUtils {
    /**
     * Resolved through SharedPrefsProvider with the application context from BaseApplication, so
     * callers need no Context of their own.
     */
    public static SharedPreferences getPrefs() {
        return SharedPrefsProvider.getSharedPreferences(BaseApplication.getAppContext(), "sp_elverix");
    }

    /**
     * Blocks the calling thread until the write finishes. Returns false both when commit reports
     * failure and when an exception is thrown.
     */
    public static boolean commitString(String key, String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key, value);
            return editor.commit();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives no result, so use commitString when the caller must know the write succeeded.
     */
    public static void putString(String key, String value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(String key, String defaultValue) {
        try {
            return getPrefs().getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean commitLong(String key, long value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(key, value);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void putLong(String key, long value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key and a failure both give 0, so a stored 0 cannot be told apart from an absent
     * key.
     */
    public static long getLong(String key) {
        try {
            return getPrefs().getLong(key, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean commitInt(String key, int value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(key, value);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void putInt(String key, int value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return getPrefs().getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A null value is unboxed for putBoolean and throws inside the try, so it ends in the catch
     * and yields false.
     */
    public static Boolean commitBoolean(String key, Boolean value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(key, value);
            return editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void putBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null defaultValue is unboxed before the read and throws, so null comes back even when the
     * key is stored.
     */
    public static Boolean getBoolean(String key, Boolean defaultValue) {
        try {
            return getPrefs().getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
