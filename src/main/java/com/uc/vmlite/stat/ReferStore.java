/*
 * Process-wide store of refer, scene and other small values per Context, kept in a Bundle keyed by
 * the context's hashCode. Entries stay until clear is called for that context.
 */
package com.uc.vmlite.stat;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

public class ReferStore {

    /**
     * Static, so saved values outlive the activity unless clear removes them.
     */
    private static SparseArray<Bundle> bundles = new SparseArray<>();

    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        bundles.remove(context.hashCode());
    }

    public static void saveScene(Context context, String refer, String scene) {
        putString(context, "refer", refer);
        putString(context, "scene", scene);
    }

    public static String getRefer(Context context) {
        return getString(context, "refer");
    }

    public static String getScene(Context context) {
        return getString(context, "scene");
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getOrCreateBundle(context.hashCode()).putString(key, value);
    }

    /**
     * Returns an empty string when there is no context or no saved values. Bundle.getString
     * returns null for a key never put into an existing bundle.
     */
    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        Bundle bundle = bundles.get(context.hashCode());
        if (bundle == null) {
            return "";
        }
        return bundle.getString(key);
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        getOrCreateBundle(context.hashCode()).putInt(key, value);
    }

    /**
     * Returns -1 when there is no context or no bundle. Inside a bundle, a missing key falls back
     * to defaultValue: 3 for close_type and -1 otherwise.
     */
    public static int getInt(Context context, String key) {
        if (context == null) {
            return -1;
        }
        Bundle bundle = bundles.get(context.hashCode());
        if (bundle == null) {
            return -1;
        }
        return bundle.getInt(key, defaultValue(key));
    }

    private static Bundle getOrCreateBundle(int key) {
        Bundle bundle = bundles.get(key);
        if (bundle == null) {
            bundle = new Bundle();
            bundles.put(key, bundle);
        }
        return bundle;
    }

    private static int defaultValue(String key) {
        if ("close_type".equals(key)) {
            return 3;
        }
        return -1;
    }
}
