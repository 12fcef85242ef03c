/*
 * Caches serialized feed lists as files under the app cache folder, one file per key and app
 * version code. Save, remove and load requests are queued on a single background HandlerThread, so
 * they run one at a time in the order posted, and a load posted after a save for the same key sees
 * that save. Loads check file age against a caller-given validity window and deliver the list, or
 * null, on the main thread through LoadCallback.
 */
package com.uc.vmlite.db.dao;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.storage.cache.ObjectCache;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.FileUtils2;

import java.io.File;
import java.util.List;

public class FeedCacheManager {

    private static final String FEED_CACHE_FOLDER = "feed_cache";

    private volatile Handler workHandler;
    private volatile Handler mainHandler;
    private static volatile FeedCacheManager instance;

    private int cacheVersion;
    private String cacheDir;
    private String feedCachePath;

    public interface LoadCallback<T> {
        void onResult(List<T> list);
    }

    private FeedCacheManager() {
        initPaths();
    }

    /**
     * Handlers are created before the instance is published through the volatile field, so no
     * thread can see an instance whose handlers are still null.
     */
    public static FeedCacheManager getInstance() {
        if (instance == null) {
            synchronized (FeedCacheManager.class) {
                if (instance == null) {
                    FeedCacheManager manager = new FeedCacheManager();
                    manager.initHandlers();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private void initPaths() {
        cacheVersion = DeviceUtils.getVersionCode(BaseApplication.getAppContext());
        cacheDir = BaseApplication.getAppContext().getCacheDir() + File.separator + FEED_CACHE_FOLDER + File.separator;
        // Example: version code 120 gives <cache>/feed_cache/feed120; because the version is part
        // of every name, files written under another version code are never read.
        feedCachePath = cacheDir + "feed" + cacheVersion;
    }

    private void initHandlers() {
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread(FeedCacheManager.class.getName());
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    public void saveObject(final String key, final Object value) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                String cacheFile = getCacheFile(key);
                File dir = new File(cacheDir);
                if (!dir.exists()) {
                    // mkdir creates only the last folder; its parent is the app cache directory.
                    dir.mkdir();
                }

                File file = new File(cacheFile);
                if (file.exists()) {
                    FileUtils2.deletePath(cacheFile);
                }

                ObjectCache.writeObject(value, cacheFile);
            }
        });
    }

    public void removeCache(final String key) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                File cacheFile = new File(getCacheFile(key));
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        });
    }

    public void loadCache(final String key, final long validTime, final LoadCallback callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isExpired(key, validTime)) {
                    notifyCallback(callback, null);
                    return;
                }

                List videoList = null;
                // Only these three keys are read from disk; any other key leaves the list null and
                // the callback receives null.
                if ("UGCVideoFeed".equals(key) || "UGCVideoFollow".equals(key)) {
                    videoList = (List) ObjectCache.readObject(getCacheFile(key));
                } else if ("UGCVideoDiscover".equals(key)) {
                    videoList = (List) ObjectCache.readObject(getCacheFile(key));
                }

                // An empty list is reported as null, so callers see a single value for no cache.
                if (videoList == null || videoList.isEmpty()) {
                    notifyCallback(callback, null);
                } else {
                    notifyCallback(callback, videoList);
                }
            }
        });
    }

    private void notifyCallback(final LoadCallback callback, final List videoList) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(videoList);
            }
        });
    }

    /**
     * "UGCVideoFeed" maps to the feed<version> path; any other key becomes <key>_<version>, e.g.
     * UGCVideoFollow_120.
     */
    private String getCacheFile(String key) {
        if ("UGCVideoFeed".equals(key)) {
            return feedCachePath;
        } else {
            return cacheDir + key + "_" + cacheVersion;
        }
    }

    private boolean isExpired(String key, long validTime) {
        long modifyTime;
        File file = new File(getCacheFile(key));
        if (!file.exists()) {
            return true;
        }
        modifyTime = file.lastModified();
        // A missing file, a zero modification time or an age above validTime counts as expired;
        // e.g. validTime 3600000 with a file written two hours ago gives 7200000 > 3600000, so it
        // is expired.
        if (modifyTime == 0 || (System.currentTimeMillis() - modifyTime > validTime)) {
            return true;
        }

        return false;
    }
}
