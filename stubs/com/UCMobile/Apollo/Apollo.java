package com.UCMobile.Apollo;

import android.content.Context;

/**
 * Stand-in for the maker's player SDK (com.UCMobile.Apollo), its set-up entry: it keeps the
 * application context and points Global.gApolloSoPath at the app's native library folder. The
 * stand-in loads no native library; its MediaPlayer hands on to android.media.MediaPlayer.
 */
public class Apollo {
    static Context appContext;
    private static boolean loadFromAppLibPath;

    public static void initialize(Context context, int mode) {
        appContext = context.getApplicationContext();
    }

    public static void setLoadLibraryFromAppLibPath(boolean fromAppLibPath) {
        loadFromAppLibPath = fromAppLibPath;
    }

    public static void updateAppLibPath(Context context) {
        appContext = context.getApplicationContext();
        if (loadFromAppLibPath) {
            Global.gApolloSoPath = context.getApplicationInfo().nativeLibraryDir;
        }
    }
}
