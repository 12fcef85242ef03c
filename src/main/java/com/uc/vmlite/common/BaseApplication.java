/*
 * Application entry point that records the launch, installs MultiDex, initializes shared
 * subsystems in a fixed order, and then runs startup for the main, channel or upload process. It
 * also keeps the activities that register through addActivity in creation order. getTopActivity
 * and getPreviousActivity read that list, and removeActivity uses it to report exit or reopen the
 * main screen. SharedPreferences lookups go through a provider when SwitchConfig enables it.
 */
package com.uc.vmlite.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.sharedprefs.store.provider.SharedPrefsProvider;
import com.uc.base.image.CachePaths;
import com.uc.base.startup.AppStartup;
import com.elverix.base.network.NetStateChangeReceiver;
import com.uc.vmlite.feed.FeedLayout;
import com.uc.vmlite.manager.CrashReporter;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.RemoteConfigManager;
import com.uc.vmlite.manager.UtdidManager;
import com.uc.vmlite.manager.startup.StartupTimer;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ImageUrlUtils;
import com.uc.vmlite.utils.Initializer;
import com.uc.vmlite.utils.LogUtils;
import com.uc.vmlite.utils.ProcessUtils;
import com.uc.vmlite.utils.StethoUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.SwitchConfig;
import com.elverix.base.app.AppContext;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Set in onCreate and null before then.
     */
    protected static BaseApplication instance;
    protected static Context         appContext;
    /**
     * Ordered from oldest to newest by addActivity calls.
     */
    protected List<Activity>         activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance and getAppContext already work during the init calls
        // below.
        instance = this;
        appContext = this;

        AppContext.setContext(this);
        CachePaths.init();
        Initializer.init(this);
        StethoUtils.init(this);
        AppGlobals.init(this, false);
        AppConfig.getInstance().init();
        CrashReporter.getInstance().initCrashSdk();
        RemoteConfigManager.getInstance().applyConfig();
        UtdidManager.initUtdidAsync();
        AppStartup.initLog();
        AppStartup.initRedPointLog();
        AppStartup.initLogFlag();
        AppStartup.initActivityListeners();
        FeedLayout.init(BaseApplication.this);

        // A process runs at most one of these branches; a process that is none of the three gets
        // only the shared steps.
        if (ProcessUtils.isMainProcess()) {
            AppStartup.initApp();
        } else if (ProcessUtils.isChannelProcess()) {
            AppStartup.initStats();
        } else if (ProcessUtils.isUploadProcess()) {
            AppStartup.initUploadProcess();
        }
        AppStartup.startNetworkReceiver();
        AppStartup.initStatsLogger();
        ImageUrlUtils.adjustSizeForScreen(BaseApplication.this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Marked before anything else, so startup timing includes the MultiDex installation.
        StartupTimer.markLaunch();
        // MultiDex has to be installed before classes from secondary dex files are loaded.
        MultiDex.install(BaseApplication.this);
        DeviceUtils.disableFinalizerTimeout();
        DeviceUtils.stopFinalizerWatchdog();
    }

    @Override
    public void onTerminate() {
        if (ProcessUtils.isMainProcess()) {
            NetStateChangeReceiver.unregister(this);
        }
        LogUtils.Logger.close();

        super.onTerminate();
    }

    /** 当前app实例 */
    public static BaseApplication getInstance() {
        return instance;
    }

    /** Context 上下文 */
    public static Context getAppContext() {
        return appContext;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
        // An activity destroyed for a configuration change is recreated, so it neither counts as
        // exit nor triggers navigation.
        if (activity != null && activity.isChangingConfigurations()) {
            return;
        }
        // Losing the last tracked activity counts as app exit.
        if (activities.isEmpty()) {
            CrashReporter.getInstance().reportExit();
        }

        // When the last activity to go is not MainActivity, MainActivity is opened from it, so
        // closing a secondary screen last leads back to the main screen.
        if (!(activity instanceof MainActivity)) {
            if (activities.size() <= 0) {
                NavigationUtils.openMainActivity(activity);
            }
        }
    }

    /** 当前的activity  */
    public Activity getTopActivity() {
        if (StringUtils.isEmpty(activities)) {
            return null;
        }
        if (activities.size() == 0) {
            return null;
        }
        // The most recently added activity that is still registered.
        return activities.get(activities.size() - 1);
    }

    /** 前一个的activity  */
    public Activity getPreviousActivity() {
        if (activities.size() < 2) {
            return null;
        }
        // The activity added just before the top one.
        return activities.get(activities.size() - 2);
    }

    public List<Activity> getActivities() {
        // Returns the live list, not a copy, so changes made by callers alter tracking.
        return activities;
    }

    public static String getStringById(int resId) {
        return getAppContext().getResources().getString(resId);
    }

    public static void setAppContext(Context context) {
        // Only the first context is kept; onCreate assigns appContext directly and does not use
        // this check.
        if (appContext == null) {
            appContext = context;
        }
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // SwitchConfig chooses the provider-backed store, which ignores mode, or the platform
        // store.
        return SwitchConfig.isSpReplaceEnabled() ? SharedPrefsProvider.getSharedPreferences(this, name) : getSharedPreferencesSuper(name, mode);
    }

    /**
     * Always reaches the platform store and bypasses the switch.
     */
    public SharedPreferences getSharedPreferencesSuper(String name, int mode) {
        return super.getSharedPreferences(name, mode);
    }
}
