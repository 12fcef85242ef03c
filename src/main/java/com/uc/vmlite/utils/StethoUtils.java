/*
 * In debug mode, adds the Stetho network interceptor to an OkHttp builder; otherwise the builder
 * is left untouched.
 */
package com.uc.vmlite.utils;

import android.content.Context;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.Logger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class StethoUtils {
    private static final String TAG = "StethoUtils";

    public static void init(Context context) {
    }

    public static void addStethoInterceptor(OkHttpClient.Builder httpClientbuilder) {
        if (!AppConfig.debugMode) {
            return;
        }
        try {
            // The class is loaded by name, so this code builds and runs without Stetho present.
            // Catching Throwable covers a missing class as well as linkage errors, and any failure
            // is only logged.
            Class<?> ctrlClass = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
            httpClientbuilder.addInterceptor((Interceptor) ctrlClass.newInstance());
            Logger.info(TAG, "addOkHttpInterceptor finished.");
        } catch (Throwable e) {
            Logger.error(TAG, "addOkHttpInterceptor error:" + e.getMessage());
        }
    }
}
