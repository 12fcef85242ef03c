/*
 * Static startup routines for the application. initApp runs a long sequence on the calling thread.
 * Slower or blocking work goes to BackgroundTask, and some steps are deferred on
 * ScheduledTaskExecutor: the float ball after 2000 ms, the session manager after 3000 ms and the
 * GCM token check after 8000 ms. Upload state is restored lazily: scheduleUploadResume checks
 * storage on TaskExecutor's single thread and calls initUploadManager only when uploading tasks
 * exist. mIsInitialized makes that call idempotent. initRouter points JumpManager at
 * DeepLink.openDeepLink, so app jumps end in DeepLink's dispatch.
 */
package com.uc.base.startup;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.UCMobile.Apollo.Apollo;
import com.UCMobile.Apollo.MediaPlayer;
import com.thirdparty.share.ShareSdkConfig;
import com.thirdparty.share.open.ShareSdk;
import com.uc.base.misc.StartupHelper;
import com.uc.base.push.alive.AliveReceiver;
import com.uc.base.push.gcm.GcmTokenChecker;
import com.uc.base.push.popup.PopupTriggerManager;
import com.uc.base.router.DeepLink;
import com.uc.base.task.BackgroundTask;
import com.elverix.base.network.NetStateChangeReceiver;
import com.uc.vmlite.badge.BadgeUtils;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.floatball.FloatBallHelper;
import com.uc.vmlite.language.LanguageManager;
import com.uc.vmlite.manager.ActivityLifecycleHub;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.OnlineTimeReporter;
import com.uc.vmlite.manager.SessionManager;
import com.uc.vmlite.manager.dmp.DmpManager;
import com.uc.vmlite.mediaplayer.net.ThrowableUtil;
import com.uc.vmlite.mv.MvSdkManager;
import com.uc.vmlite.operate.OperateManager;
import com.uc.vmlite.parallaxbacklayout.ParallaxHelper;
import com.uc.vmlite.splash.SplashManager;
import com.uc.vmlite.splash.SplashParser;
import com.uc.vmlite.receiver.NetworkStateChangeReceiver;
import com.uc.vmlite.red.RedControl;
import com.uc.vmlite.referrer.InstallReferrerChecker;
import com.uc.vmlite.router.RouterInitializer;
import com.uc.vmlite.service.PopupHelper;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.ugc.UGCVideoOperate;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.Upload.UploadBackground;
import com.uc.vmlite.ui.ugc.Upload.UploadStorage;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.ui.ugc.videodetail.d.ActivityInfoHolder;
import com.uc.vmlite.ui.ugcshare.UploadShareHelper;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.LogUtils;
import com.uc.vmlite.utils.ScheduledTaskExecutor;
import com.elverix.base.route.JumpManager;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.ProcessUtil;

import java.util.List;

public class AppStartup {

    /**
     * Set only at the end of initUploadManager, after every step has returned.
     */
    private static boolean mIsInitialized = false;

    /**
     * Writes logs under the configured gPathLog directory plus "vlog" and keeps at most two files.
     * Output also goes to the console only in debug mode.
     */
    public static void initLog() {
        //init V Log
        new LogUtils.Logger.Builder()
                .setDebug(AppConfig.debugMode)
                .setPath(AppConfig.getConfig("gPathLog") + "vlog")
                .setMaxFiles(2)
                .setLevel(LogUtils.LogLevel.FULL)
                .setConsole(AppConfig.debugMode)
                .build();
    }

    private static void enableManagerLog() {
        DmpManager.setEnabled(true);
    }

    public static void initLogFlag() {
        // Runs enableManagerLog off the calling thread.
        BackgroundTask.fromRunnable(() -> enableManagerLog()).execute();
    }

    /**
     * Both listeners are added to the hub before it is registered with the application, so they
     * receive the first lifecycle events the hub gets.
     */
    public static void initActivityListeners() {
        final ActivityLifecycleHub hub = ActivityLifecycleHub.getInstance();
        hub.addListener(new OnlineTimeReporter());
        hub.addListener(new ActivityLifecycleHub.ActivityCallback() {
            @Override
            public void onActivityStarted(Activity activity) {
                BadgeUtils.clearBadgeDelayed();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Each time any activity stops, the player's global HTTP persistent-connection
                // option is set to "0".
                MediaPlayer.setGlobalOption("rw.global.enable_http_persistent", "0");
            }
        });

        BaseApplication.getInstance().registerActivityLifecycleCallbacks(hub);
    }

    /**
     * The synchronous steps run in the order written. initPreviewViews, the referrer check, gid
     * lookup, video-detail cache and stats sinks each run as background tasks. The session
     * manager, float ball and GCM check are posted with delays, so initApp returns before those
     * happen.
     */
    public static void initApp() {
        initPreviewViews();
        PopupHelper.initPopup();
        PopupTriggerManager.initialize();
        NetStateChangeReceiver.register(BaseApplication.getAppContext());
        Apollo.setLoadLibraryFromAppLibPath(true);
        Apollo.updateAppLibPath(BaseApplication.getAppContext());
        initDelayedManagers();
        initShareSdk();
        initRouter();
        initScreenMetrics();
        initParallaxBack();
        initFacebook();
        initRouterTable();
        LanguageManager.getInstance().initialize();
        initPreloaders();
        scheduleUploadResume();
        initVideoDetailCache();
        FloatBallHelper.scheduleShow(BaseApplication.getAppContext(), 2000L);
        BackgroundTask.fromRunnable(()-> initReferrer()).execute();
        // initGid may block on the advertising-id lookup, which Play Services does not allow on
        // the main thread.
        BackgroundTask.fromRunnable(AppStartup::initGid).execute();
        AppLaunchTracker.reset();
        AliveReceiver.register(BaseApplication.getAppContext());
        initStatsReport();
        initPushGcm();
    }

    private static void initReferrer() {
        InstallReferrerChecker.checkInstallReferrer(BaseApplication.getAppContext());
    }

    public static void initRouter() {
        // The method reference fits JumpManager's handler, so each jump it handles becomes
        // DeepLink.openDeepLink(context, url, source).
        JumpManager.getInstance().setJumpHandler(DeepLink::openDeepLink);
    }

    private static void initSubStatsSink() {
        Analytics analytics = Analytics.getInstance();
        analytics.initSubSink();
    }

    public static void initStats() {
        BackgroundTask.fromRunnable(() -> initSubStatsSink()).execute();
    }

    public static void initUploadProcess() {
        initUploadBackground();
    }

    public static void startNetworkReceiver() {
        NetworkStateChangeReceiver.register(BaseApplication.getAppContext());
    }

    private static void initLocalStatsSink() {
        Analytics analytics = Analytics.getInstance();
        analytics.initLocalSink();
    }

    private static void initStatsReport() {
        BackgroundTask.fromRunnable(() -> initLocalStatsSink()).execute();
    }

    private static void initPushGcm() {
        // The GCM token check is delayed 8000 ms after initApp.
        ScheduledTaskExecutor.getInstance().postDelayed(GcmTokenChecker::checkTokenSafely, 8000L);
    }

    private static void initDelayedManagers() {
        // The session manager starts 3000 ms after initApp, not during it.
        ScheduledTaskExecutor.getInstance().postDelayed(AppStartup::initSessionManager, 3000L);
    }

    private static void initSessionManager() {
        SessionManager.getInstance().start();
    }

    private static void initShareSdk() {
        ShareSdk.sdkInitialize(BaseApplication.getAppContext(), new ShareSdkConfig(BaseApplication.getAppContext()));
    }

    private static void initScreenMetrics() {
        // When resources or display metrics are unavailable, nothing is written and the
        // screen_height and screen_width config keys keep whatever values they had.
        if (DensityUtils.getResources() != null && DensityUtils.getResources().getDisplayMetrics() != null) {
            DisplayMetrics display = DensityUtils.getResources().getDisplayMetrics();
            AppConfig.setConfigInt("screen_height", display.heightPixels);
            AppConfig.setConfigInt("screen_width", display.widthPixels);
        }
    }

    private static void initParallaxBack() {
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(ParallaxHelper.getInstance());
        ParallaxHelper.getInstance().addBesidesActivity(MainActivity.class);
    }

    private static void initVideoDetailStore() {
        ActivityInfoHolder.getInstance().loadActivityInfo();
    }

    private static void initVideoDetailCache() {
        BackgroundTask.fromRunnable(() -> initVideoDetailStore()).execute();
    }

    /**
     * Catching Throwable also covers linkage errors when the SDK classes cannot load, so initApp
     * continues with the router table and later steps.
     */
    private static void initFacebook() {
        try {
            com.facebook.FacebookSdk.sdkInitialize(BaseApplication.getInstance());
        } catch (Throwable e) {
            // ignore
        }
    }

    private static void initRouterTable() {
        RouterInitializer.init(BaseApplication.getInstance());
    }

    /**
     * Any Exception is swallowed so initApp goes on. If the splash registration throws, the
     * video_preload handler and the splash request are skipped too.
     */
    private static void initPreloaders() {
        try {
            OperateManager.getInstance().registerHandler("splash", new SplashParser());
            OperateManager.getInstance().registerHandler("video_preload", new UGCVideoOperate());
            SplashManager.getInstance().requestSplash();
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Returns at once if a non-empty gid is already stored. Otherwise it fetches the advertising
     * id and times the lookup, for example 150 ms between the two clock reads. On success it saves
     * the gid, logs it with used_time 150 and asks DmpManager to refresh. When the lookup throws,
     * only the exception is logged and nothing is saved, so a later run tries again.
     */
    static void initGid() {
        String gid = AppConfig.getConfig("gid");
        if (!TextUtils.isEmpty(gid)) {
            return;
        }
        long time = System.currentTimeMillis();
        try {
            Context context = AppContextProvider.getContext();
            gid = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Analytics.getInstance().logEvent("gid", "type", "exception",
                    "crash", ThrowableUtil.throwableToString(e));
        }
        if (!TextUtils.isEmpty(gid)) {
            time = System.currentTimeMillis() - time;
            AppConfig.setConfig("gid", gid);
            Analytics.getInstance().logEvent("gid", "gid",
                    gid, "used_time", time);
            DmpManager.refreshIfGidChanged();
        }
    }

    /**
     * Not synchronized. Because the flag is set only after all four steps return, a step that
     * throws leaves it false and the next call runs the whole sequence again.
     */
    public static void initUploadManager() {
        if (mIsInitialized) {
            return;
        }
        MvSdkManager.getInstance().init(AppContextProvider.getContext());
        Upload.initOnMainProgress();
        initUploadList();
        restoreUploadState();
        mIsInitialized = true;
    }

    private static void initUploadList() {
        UploadShareHelper.init();
    }

    static void initUploadBackground() {
        // Only the upload process does background upload setup; in any other process this does
        // nothing.
        if (ProcessUtil.isUploadProcess()) {
            UploadBackground.initOnUploadProcess();
        }
    }

    static void scheduleUploadResume() {
        // Runs on TaskExecutor's single thread, so the storage read and any upload initialization
        // stay off the caller's thread.
        TaskExecutor.getExecutor().execute(AppStartup::resumeUploadsIfIdle);
    }

    private static void resumeUploadsIfIdle() {
        List<UgcVideoInfo> uploadingTasks = UploadStorage.getInstance().getUploadingList();
        // The upload manager is initialized only when storage lists at least one uploading task.
        boolean shouldInitUpload = !CommonUtils.isEmpty(uploadingTasks);
        if (shouldInitUpload) {
            initUploadManager();
        }
    }

    public static void startUploadService() {
        Upload.startUploadService();
    }

    private static void restoreUploadState() {
        List<UgcVideoInfo> uploadingTasks = UploadStorage.getInstance().getUploadingList();
        for (int i = 0; i < uploadingTasks.size(); i++) {
            UgcVideoInfo ugcVideoInfo = uploadingTasks.get(i);
            // Tasks in state 4 get one more retry count, for example 2 becomes 3. The whole list
            // is saved afterwards even when no task matched.
            if(ugcVideoInfo.state == 4){
                ugcVideoInfo.taskRetryTimes++;
            }
        }
        UploadStorage.getInstance().saveUploadInfoToStorage();
    }

    public static void initRedPointLog() {
        RedControl.initLogSwitch();
    }

    public static void initStatsLogger() {
        StartupHelper.init();
    }

    public static void reportLaunch() {
        // The cast passes a null array to the varargs method instead of an array holding one null
        // element.
        AppLaunchTracker.onLaunch((Object[]) null);
    }

    /**
     * 提前初始化常用Layout，规避一次顿卡
     */
    private static void initPreviewViews() {
        BackgroundTask.fromRunnable(AppStartup::createViewsForWarmup).execute();
    }

    /**
     * Each view is constructed once and discarded; no reference is kept.
     */
    private static void createViewsForWarmup() {
        Context appContext = BaseApplication.getAppContext();

        /* preview views, avoid loading so when create */
        new DrawerLayout(appContext);
        new LinearLayout(appContext);
        new RelativeLayout(appContext);
        new FrameLayout(appContext);
        new TextView(appContext);
        new com.uc.vmlite.language.widget.TextView(appContext);
        new ImageButton(appContext);
        new ViewPager(appContext);
        new ImageView(appContext);
    }

}
