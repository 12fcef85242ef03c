package com.uc.vmlite.red.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.vmlite.common.BaseApplication;

/**
 * Stored red point state: the unread counts ("sp_im_num", "sp_notice_num") and the flags that
 * RedControl keeps between runs.
 */
public class RedPrefs {

    private static class Holder {
        private static final RedPrefs INSTANCE = new RedPrefs();
    }

    public static RedPrefs getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences getPrefs() {
        return BaseApplication.getAppContext().getSharedPreferences("red_point", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }
}
