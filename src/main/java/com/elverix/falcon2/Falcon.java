package com.elverix.falcon2;

import android.content.Context;

import com.elverix.falcon2.cport.FalconNative;

/**
 * The engine handed out by FalconBuilder. Effect paths may be asset paths or files.
 */
public class Falcon {
    private static Context appContext;
    private final IFalcon falcon;

    Falcon(IFalcon falcon) {
        this.falcon = falcon;
    }

    /**
     * Keeps the application context, where FileUtils looks up effect assets.
     */
    public static void initSDK(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Engine-wide data, such as "KeyEnableBackground", read by every effect.
     */
    public static void setExtraData(String key, String value) {
        FalconNative.setEngineParam(key, value);
    }

    /**
     * Draws the effects over texId at the timer's time and returns the texture that holds the
     * result.
     */
    public int glProcess(int width, int height, int texId, int orientation) {
        return falcon.glProcess(texId, width, height, orientation);
    }

    public int setEffect(String path) {
        return falcon.setEffect(path);
    }

    public void addEffect(String path) {
        falcon.addEffect(path);
    }

    public void init() {
        falcon.init();
    }

    public void glDestroy() {
        falcon.glDestroy();
    }
}
