/*
 * Hosts the main screen. onCreate applies the theme, builds the content view with a fallback,
 * requests remote config, resets several singletons, restores the feed cache and creates
 * MainPresenter. The presenter then receives resume, pause, back, destroy and activity-result
 * calls. Heavier startup work waits for the first window-focus callback, where it is posted to the
 * main thread, and offline sync is delayed by 3000 ms. onResume and onPause pair MessageSender
 * refresh and stop with the presenter's onStart and onStop.
 */
package com.uc.vmlite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uc.base.startup.AppStartup;
import com.uc.base.startup.TaskExecutor;
import com.uc.vmlite.R;
import com.uc.vmlite.acs.AcsHelper;
import com.uc.vmlite.blocklist.UserBlockManager;
import com.uc.vmlite.business.offline.OfflineVideoManager;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.common.BaseFragmentActivity;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.image.ImageLoaderInitializer;
import com.uc.vmlite.manager.AppLaunchTracker;
import com.uc.vmlite.manager.CrashReporter;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.RemoteConfigManager;
import com.uc.vmlite.manager.ShareReferrerTracker;
import com.uc.vmlite.manager.ShortcutCreator;
import com.uc.vmlite.manager.attribution.AttributionTracker;
import com.uc.vmlite.manager.startup.StartupTimer;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.NetworkMonitor;
import com.uc.vmlite.operate.OperateManager;
import com.uc.vmlite.ui.me.taskcenter.TaskCenterManager;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.update.UpgradeManager;
import com.uc.vmlite.utils.WindowUtils;
import com.uc.vmlite.utils.Logger;
import com.ucweb.elverix.feed.FeedConfig;
import com.elverix.base.app.AppContext;

import java.util.HashMap;

import cn.help.core.MessageSender;
import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseFragmentActivity {

    /**
     * Set only at the end of onCreate. Every forwarding method checks it for null and then does
     * nothing or falls back to the super call or an empty scene.
     */
    private MainPresenter delegate;
    /**
     * Makes the deferred startup work in onWindowFocusChanged run once per activity instance.
     */
    private boolean firstFocus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place before any view is
        // inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        StartupTimer.markLaunchFallback();

        AppStartup.reportLaunch();
        setupContentView();
        setupBackground();

        initManagers();
        initStatistics();

        UserBlockManager.getInstance().release();
        TaskCenterManager.getInstance().reset();
        AcsHelper.initFromStorage();
        ImageLoaderInitializer.initialize(getApplicationContext());

        FeedCache.getInstance().restoreFromDb();
        delegate = new MainPresenter(this);
        delegate.onCreate(savedInstanceState);
    }

    /**
     * If inflation fails, builds a minimal tree carrying the same ids, root and fragment_content,
     * so later lookups still find them.
     */
    private void setupContentView() {
        try {
            setContentView(R.layout.activity_home);
        } catch (Throwable e) {
            Logger.log(this, "error", e, new Object[0]);
            final RelativeLayout root = new RelativeLayout(this);
            root.setId(R.id.root);
            final FrameLayout content = new FrameLayout(this);
            content.setId(R.id.fragment_content);
            root.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            setContentView(root);
        }
    }

    /**
     * Casts root to RelativeLayout, so both the normal layout and the fallback tree must provide
     * one. Any failure, such as a missing id or another view type, is logged and the background is
     * left unchanged.
     */
    private void setupBackground() {
        try {
            final RelativeLayout main = (RelativeLayout) findViewById(R.id.root);
            main.setBackgroundDrawable(getResources().getDrawable(R.drawable.splash_bg));
        } catch (Throwable e) {
            Logger.log(this, "error", e, new Object[0]);
        }
    }

    private void initStatistics() {
        UpgradeManager.getInstance().onAppLaunch();
    }

    private void initManagers() {
        RemoteConfigManager.getInstance().requestConfig();
    }

    private void runStartupTasks() {
        ShareReferrerTracker shareReferrerTracker = new ShareReferrerTracker(this);
        shareReferrerTracker.readReferrer();
        shareReferrerTracker.reportInstall();
    }

    private void loadOfflineContent() {
        OfflineVideoManager.getInstance().restartSync();
    }

    private void countAppOpen() {
        // A stored -1 counts as 0: a stored -1 becomes 1, and a stored 4 becomes 5.
        int opens = AppConfig.getConfigInt("app_open_count");
        AppConfig.setConfigInt("app_open_count", ((opens == -1) ? 0 : opens) + 1);
    }

    private void postStartupTasks() {
        // Runs on the main thread after the current message, performing the listed tasks in order,
        // with the open count first.
        this.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                countAppOpen();
                runStartupTasks();
                LoginHelper.refreshUserInfo();
                CrashReporter.getInstance().reportCrashStats(false);
                AppLaunchTracker.reportOpenSource();
                OperateManager.getInstance().fetchOperateConfig();
                UgcFeedParser.registerPreloadListener();
                NavigationUtils.startPushService(MainActivity.this, "main_activity_on_create");
                NavigationUtils.startImService(BaseApplication.getAppContext());
                ShortcutCreator.createShortcut(MainActivity.this);
                AppConfig.flushPersistentKeys();
                FeedConfig.getInstance().reportAbTest();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AttributionTracker().init();
            }
        });
        // Offline sync restarts 3000 ms after the first focus callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadOfflineContent();
            }
        }, 3000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter's onStart runs right away, and the window setup and message refresh run
        // about 100 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WindowUtils.setupWindow(MainActivity.this);
                MessageSender.requestRefresh();
            }
        }, 100L);
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HashMap<String, Object> extra = new HashMap<String, Object>();
        // Sends the same event with an empty extra map on every pause.
        OperateManager.getInstance().reportEvent("test_abtest", extra);
        MessageSender.requestStop();
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLaunchTracker.reportOpenSource();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so a back press does nothing unless the presenter acts on it.
        if (delegate != null) {
            delegate.handleBack();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first callback triggers the work whether hasFocus is true or false, because only the
        // flag is checked.
        if (firstFocus) {
            firstFocus = false;
            postStartupTasks();
            StartupTimer.reportStartTime();
            // initUploadManager is queued on the main handler while startUploadService runs on the
            // executor, so their order is not fixed. EntranceActivity also starts the upload
            // service.
            AppContext.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    AppStartup.initUploadManager();
                }
            });
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    AppStartup.startUploadService();
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // Caches are cleared before super.onDestroy, while the presenter is destroyed after it.
        EventBus.getDefault().unregister(this);
        UpgradeManager.getInstance().release();
        FeedCache.getInstance().clear();
        MessageSender.requestPause();
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
        NetworkMonitor.getInstance().clearListeners();
    }

    public String getCurrentScene() {
        if (delegate != null) {
            return delegate.getCurrentScene();
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            // The presenter handles the result first, and super runs only when it returns false.
            if (!delegate.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
