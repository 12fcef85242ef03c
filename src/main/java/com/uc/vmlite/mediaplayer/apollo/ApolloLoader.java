/*
 * Prepares the Apollo media engine: init performs its one-time global setup and points its cache
 * under the configured download path, and isAvailable reports whether the engine's native
 * libraries can be used. The library check derives the library directory from the app data
 * directory, records it in Global.gApolloSoPath, and looks for each required library file there; a
 * successful check is cached in apolloReady.
 */
package com.uc.vmlite.mediaplayer.apollo;

import android.content.Context;

import com.UCMobile.Apollo.Apollo;
import com.UCMobile.Apollo.Global;
import com.UCMobile.Apollo.MediaPlayer;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.utils.AppPathUtils;
import com.uc.vmlite.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApolloLoader {
    private static final String TAG = "a";
    /**
     * Starts true, so isAvailable answers true without touching the file system until the flag is
     * false.
     */
    private static boolean apolloReady = true;
    private static boolean initDone;

    /**
     * Synchronized together with initDone, so concurrent callers run the global setup only once;
     * later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (!initDone) {
            Apollo.initialize(context, 1);
            MediaPlayer.globalInitialization(context);
            MediaPlayer.setGlobalOption("rw.global.cache_dir", AppConfig.getConfig("gPathDownload") + "apollo/");
            initDone = true;
        }
    }

    public static boolean isAvailable(Context context) {
        Logger.debug(TAG, "checkApolloInit");
        if (apolloReady) {
            return true;
        }
        try {
            return checkNativeLibs(context);
        } catch (Throwable th) {
            if (Logger.enabled) {
                th.printStackTrace();
            }
            Logger.debug(TAG, "checkApolloInit false");
            return false;
        }
    }

    private static boolean checkNativeLibs(Context context) {
        Logger.debug(TAG, "isInitialized");
        try {
            File file = new File(configureSoPath(context));
            if (file.exists() && file.isDirectory()) {
                String[] list = file.list();
                if (list != null) {
                    // binarySearch needs a sorted array, so the directory listing is sorted first;
                    // a missing directory or null listing falls through to false.
                    Arrays.sort(list);
                    for (String str : getRequiredLibs()) {
                        if (Arrays.binarySearch(list, str) < 0) {
                            Logger.debug(TAG, "isInitialized false, Native libs %s not exists! L = " + str);
                            return false;
                        }
                    }
                    Logger.debug(TAG, "isInitialized true");
                    apolloReady = true;
                    return true;
                }
            }
        } catch (Exception e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
        }
        Logger.debug(TAG, "isInitialized false");
        return false;
    }

    private static String configureSoPath(Context context) {
        // Besides returning the path, this stores it in Global.gApolloSoPath each time the check
        // runs.
        Global.gApolloSoPath = AppPathUtils.getAppDataDir(context) + "apollolibs" + File.separator;
        return Global.gApolloSoPath;
    }

    private static List<String> getRequiredLibs() {
        List<String> list = new ArrayList<>();
        list.add("libffmpeg.so");
        list.add("libu3player.so");
        return list;
    }
}
