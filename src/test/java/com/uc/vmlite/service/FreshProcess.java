package com.uc.vmlite.service;

import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.uc.base.push.PushServicePresenter;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.tcp.PushTcpClient;
import com.uc.base.push.popup.PopupManager;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.core.ugc.ConnectivityReceiver;
import com.uc.vmlite.db.dao.FeedCacheManager;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.ActivityLifecycleHub;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.ugc.Upload.UploadStorage;
import com.uc.vmlite.ui.ugc.status.StatusScripts;
import com.uc.vmlite.ui.ugc.status.whatsapp.StatusDirObserver;
import com.uc.vmlite.ui.ugc.status.whatsapp.StatusUnreadCounter;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.me.notice.NoticeNotifier;
import com.uc.vmlite.utils.ClickUtils;
import com.uc.vmlite.utils.ImageLoaderManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Map;

/**
 * Robolectric creates the Application anew for each test but keeps the program's static fields, as
 * no real process restart would. Before each start this clears what the last one left: the service
 * creators it registered, the popup manager that listened to its popup service, the push presenter
 * that it started with, the receiver that it registered with its own Application, the stats logger
 * that it gave a sink, the upload list that it read from its files, the times of the last tap that
 * opened a screen and of the last tap that the double-tap guard saw, the chats that it kept with
 * their listeners, the feed lists with their listeners and their cache folder, the activities that
 * it counted as started with the callbacks that it gave them, the image loader (with its manager),
 * the notice notifier and the notice manager (with its worker thread) that it set up with its own
 * Application, and the push connection that it opened.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            ((Map<?, ?>) field(ServiceRegistry.class, "creators").get(null)).clear();
            field(PopupManager.class, "instance").set(null, null);
            field(PushServicePresenter.class, "instance").set(null, null);
            field(ConnectivityReceiver.class, "sInstance").set(null, null);
            field(Analytics.class, "instance").set(null, null);
            field(UploadStorage.class, "instance").set(null, null);
            StatusDirObserver watcher = (StatusDirObserver) field(StatusDirObserver.class, "instance").get(null);
            if (watcher != null) {
                watcher.stopWatching();
                close(watcher);
                field(StatusDirObserver.class, "instance").set(null, null);
            }
            field(StatusUnreadCounter.class, "instance").set(null, null);
            field(WhatsAppHelper.class, "moviesDirPath").set(null, null);
            field(StatusScripts.class, "loaded").set(null, false);
            field(StatusScripts.class, "fbScript").set(null, null);
            field(StatusScripts.class, "insScript").set(null, null);
            field(NavigationUtils.class, "lastClickTime").set(null, Long.MIN_VALUE / 2);
            field(ClickUtils.class, "lastClickTime").set(null, 0L);
            field(ImMessageManager.class, "instance").set(null, null);
            FeedCache feeds = (FeedCache) field(FeedCache.class, "instance").get(null);
            if (feeds != null) {
                feeds.clear();
                ((Map<?, ?>) field(FeedCache.class, "listeners").get(feeds)).clear();
            }
            field(FeedCache.class, "instance").set(null, null);
            field(FeedCacheManager.class, "instance").set(null, null);
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            field(ImageLoaderManager.class, "instance").set(null, null);
            field(NoticeNotifier.class, "instance").set(null, null);
            HandlerThread tcp = (HandlerThread) field(PushTcpClient.class, "handlerThread").get(PushTcpClient.getInstance());
            if (tcp != null && tcp.isAlive()) {
                PushTcpClient.getInstance().stopService();
            }
            NoticeManager notices = (NoticeManager) field(NoticeManager.class, "sInstance").get(null);
            if (notices != null) {
                // its worker would go on with the last test's saves while this one's app and
                // provider are set up, and die of it, and every later save with it
                Looper worker = ((Handler) field(NoticeManager.class, "mHandler").get(notices)).getLooper();
                worker.quitSafely();
                worker.getThread().join(5000);
                field(NoticeManager.class, "sInstance").set(null, null);
            }
            ActivityLifecycleHub hub = ActivityLifecycleHub.getInstance();
            field(ActivityLifecycleHub.class, "startedCount").setInt(hub, 0);
            ((List<?>) field(ActivityLifecycleHub.class, "callbacks").get(hub)).clear();
        } catch (ReflectiveOperationException | IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric's file observer keeps its inotify instance, and its thread waiting on it, after
     * stopWatching: a process that ends frees them. The system allows a user 128 such instances,
     * across every build on the machine.
     */
    private static void close(FileObserver observer) throws ReflectiveOperationException, IOException, InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ShadowFileObserver")) {
                thread.interrupt();
                thread.join(5000);
            }
        }
        ((WatchService) field(ShadowFileObserver.class, "watchService").get(Shadow.extract(observer))).close();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
