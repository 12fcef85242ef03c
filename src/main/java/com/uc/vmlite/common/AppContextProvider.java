package com.uc.vmlite.common;

import android.content.Context;

public class AppContextProvider {

    /**
     * Delegates to BaseApplication.getAppContext(); AppPrefs.getScreenResolution reads its context
     * through here.
     */
    public static Context getContext() {
        return BaseApplication.getAppContext();
    }
}
