/*
 * Holds a single instance that starts the media SDKs once per process: init starts Falcon, then
 * sets the Nier debug flag, context and file creator, the metadata listener and the config source.
 * Each metadata event the SDK reports is turned into a task event and logged.
 */
package com.uc.vmlite.mv;

import android.content.Context;

import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.utils.ConfigManager;
import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.TaskEvent;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.common.AppPrefs;
import com.elverix.base.util.CommonUtils;
import com.elverix.falcon2.Falcon;

public class MvSdkManager {
    private static final MvSdkManager INSTANCE = new MvSdkManager();
    private volatile boolean initialized = false;

    private MvSdkManager() {

    }

    public static MvSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The flag is set before the SDK calls, so a later call returns at once even if one of
        // those calls throws.
        if (initialized) {
            return;
        }
        initialized = true;
        Falcon.initSDK(context);
        initGarbetoSdk();
    }

    private void initGarbetoSdk() {
        NierConfig.setDebug(AppPrefs.isDevBuild());
        NierConfig.setContext(AppContextProvider.getContext());
        NierConfig.setFileCreator(MediaPathHelper::getMediaPath);
        MetaDataBuilder.getInstance().setListener((name, args) -> logGarbetoEvent(name, args));
        ConfigManager.getInstance().setSource(AppConfig::getConfig);
    }

    private static void logGarbetoEvent(String name, Object[] args) {
        try {
            TaskEvent event = new TaskEvent();
            event.setTaskModule("LFSDK");
            event.setAction(name);
            // args holds alternating key/value pairs
            int length = CommonUtils.lengthOf(args) / 2;
            for (int i = 0; i < length; i++) {
                int offset = i * 2;
                event.addParam((String) args[offset], args[offset + 1].toString());
            }
            LogWriter.sendLog(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
