/*
 * Buffers feed items in two queues, refills them from a DataSource and warms their images in
 * advance. addData appends to the pending queue, notifies listeners, and moves one item into the
 * ready queue with its image load started. Each image finish, failure or cancel posts another such
 * step, so preloading keeps moving through the pending queue. next serves ready items before
 * pending ones and posts a loadMore, which asks the DataSource for data only when fewer items than
 * the threshold remain. The pool must be built on a thread with a Looper, because new Handler()
 * binds to the constructing thread.
 */
package com.uc.elverix.api.pool;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uc.base.image.CachePaths;
import com.uc.base.image.ImageLoadManager;
import com.uc.base.image.ImageUrlBuilder;
import com.uc.base.image.WeakObserverBridge;
import com.uc.vmlite.feed.cache.ImageLoadStat;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.Logger;

import java.util.LinkedList;
import java.util.List;

public class SimpleFeedPool<T extends FeedItem> implements FeedPool {

    private List<FeedPoolListener> listeners;
    private String poolName;
    private Handler handler;
    private DataSource dataSource;
    /**
     * Items that have been added but not yet preloaded, in arrival order.
     */
    private LinkedList<T> pendingItems;
    /**
     * Items whose image load has started; next serves these first.
     */
    private LinkedList<T> readyItems;
    /**
     * loadMore requests data only while the ready count plus the pending count is below this
     * value.
     */
    private int prefetchThreshold;
    private int startCount;
    /**
     * Number of image loads in flight: it goes up on start and down on finish, failure or cancel.
     */
    private int loadingCount;
    private boolean preloadEnabled;
    private boolean debugEnabled;
    private boolean trackingEnabled;
    private DisplayImageOptions displayOptions;
    private ImageLoadingListener imageListener;
    /**
     * A single reused runnable, so next can post it and loadMore can drop queued copies with
     * removeCallbacks.
     */
    private Runnable loadMoreTask;

    private SimpleFeedPool(Builder builder) {
        prefetchThreshold = builder.threshold;
        startCount = builder.startCount;
        preloadEnabled = builder.preloadEnabled;
        debugEnabled = builder.debugEnabled;
        trackingEnabled = builder.trackingEnabled;
        dataSource = builder.dataSource;
        poolName = builder.poolName;
        pendingItems = new LinkedList<>();
        readyItems = new LinkedList<>();
        listeners = new LinkedList<>();
        loadingCount = 0;
        // Preloaded images are cached in memory and on disk and decoded as RGB_565.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Every final outcome (failure, completion or cancel) posts the next preload step, so one
        // failed image does not end the chain; completion and cancel are also reported to the load
        // statistics.
        imageListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ++loadingCount;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                --loadingCount;
                onLoadDone();
                schedulePreloadNext();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                --loadingCount;
                onLoadDone();
                schedulePreloadNext();
                reportComplete(imageUri);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                --loadingCount;
                onLoadDone();
                schedulePreloadNext();
                reportCancel(imageUri);
            }
        };
        loadMoreTask = new Runnable() {
            @Override
            public void run() {
                loadMore();
            }
        };
        handler = new Handler();
    }

    @Override
    public void addListener(FeedPoolListener listener) {
        // Duplicates are ignored; a new listener is told the current pool size at once, so 2 ready
        // plus 3 pending gives onItemsAdded(5).
        if (!listeners.contains(listener)) {
            listeners.add(listener);

            int poolSize = pendingItems.size() + readyItems.size();
            if (poolSize > 0) {
                listener.onItemsAdded(poolSize);
            }
        }
    }

    @Override
    public void removeListener(FeedPoolListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean addData(List items) {
        // Null or empty input adds nothing, notifies nobody and starts no preload.
        if (items == null || items.isEmpty()) {
            return false;
        }
        int srcSize = pendingItems.size();
        boolean ret = pendingItems.addAll(items);
        // The count comes from the change in queue size, so listeners receive the number actually
        // appended.
        int addedCount = pendingItems.size() - srcSize;
        if (addedCount > 0) {
            notifyItemsAdded(addedCount);
        }
        Logger.log(poolName, "add data:" + this.toString());

        // Starts at most one preload here; further ones follow from the image callbacks.
        preloadNext();
        return ret;
    }

    @Override
    public T next() {
        // Ready items come first, then pending ones; the result is null when both queues are
        // empty.
        T item = readyItems.poll();
        if (item == null) {
            item = pendingItems.poll();
        }
        // The refill check is posted rather than called, so it runs after the caller has handled
        // this item; it is posted even when null is returned.
        handler.post(loadMoreTask);
        return item;
    }

    @Override
    public int loadMore() {
        // Removes any queued loadMoreTask, so several next calls made before it runs lead to a
        // single request.
        handler.removeCallbacks(loadMoreTask);
        // With threshold 10, 3 ready plus 6 pending makes 9, so data is requested; a total of 10
        // or more returns -1 with no request.
        if (readyItems.size() + pendingItems.size() < prefetchThreshold) {
            Logger.log(poolName, "call load more:" + this);
            int ret = dataSource.requestData();
            // Status 2 becomes NoDataException and status 4 becomes LoadLimitException for
            // listeners; every status is returned to the caller unchanged.
            if (ret == 2) {
                notifyError(new NoDataException());
            } else if (ret == 4) {
                notifyError(new LoadLimitException());
            }
            return ret;
        }

        // The pool still holds enough items, nothing is requested.
        return -1;
    }

    /**
     * Empties both queues without notifying listeners and without cancelling image loads already
     * started.
     */
    public void clear() {
        pendingItems.clear();
        readyItems.clear();
    }

    @Override
    public String toString() {
        // Format is the ready IDs, then the pending IDs, each followed by a comma, so ready [a]
        // and pending [b] give size:2,[a,b,]; null entries are skipped in the list but still
        // counted in size.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("size:" + (readyItems.size() + pendingItems.size()));
        stringBuilder.append(",");
        stringBuilder.append("[");
        for (T item : readyItems) {
            if (item != null) {
                stringBuilder.append(item.getVideoID()).append(",");
            }
        }
        for (T item : pendingItems) {
            if (item != null) {
                stringBuilder.append(item.getVideoID()).append(",");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    private void notifyItemsAdded(int count) {
        // Walks backwards by index, so a listener that removes itself during its callback does not
        // cause another listener to be skipped.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onItemsAdded(count);
        }
    }

    private void notifyError(Exception err) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onError(err);
        }
    }

    private void schedulePreloadNext() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                preloadNext();
            }
        });
    }

    private void preloadNext() {
        if (!preloadEnabled) {
            return;
        }

        // Moves the head of pending into ready before its image has loaded; an empty pending queue
        // ends the chain.
        T item = pendingItems.poll();
        if (item != null) {
            readyItems.offer(item);

            // NonViewAware lets the image loader fetch and cache the image without a target view.
            NonViewAware nonViewAware = new NonViewAware(item.getImageURL(), new ImageSize(0, 0),
                    ViewScaleType.CROP);
            ImageLoaderManager.getInstance().displayImageToAware(item.getImageURL(), nonViewAware,
                    displayOptions, imageListener, 1);
            reportStart(item.getImageURL());
            // UGC videos whose source is gif also get a resized copy fetched into the icon cache.
            prefetchGif(item);
        }
    }

    private void prefetchGif(T item) {
        if (item instanceof UGCVideo) {
            UGCVideo ugc = (UGCVideo) item;
            if (StringUtils.isEqual("gif", ugc.getSource())) {
                // The cache file is named after the original URL, while the URL actually
                // downloaded is the one resizeUrl builds with 260.
                String fileName = ImageUrlBuilder.fileNameOf(ugc.getUrl());
                String filePath = CachePaths.getIconDir() + fileName;
                String url = ImageUrlBuilder.resizeUrl(ugc.getUrl(), 260);
                ImageLoadManager.ImageRequest request = ImageLoadManager.ImageRequest.newBuilder()
                        .setUrl(url)
                        .setStorage(filePath)
                        .setPriority(1)
                        .build();
                WeakObserverBridge.loadWithObserver(request, null);
            }
        }
    }

    private void onLoadDone() {
        if (!debugEnabled) {
            return;
        }
    }

    /**
     * Load statistics are recorded only when tracking is enabled in the Builder; start, end and
     * cancel are keyed by image URL.
     */
    private void reportStart(String url) {
        if (!trackingEnabled) {
            return;
        }

        ImageLoadStat.getInstance().markLoadStart(url);
    }

    private void reportComplete(String url) {
        if (!trackingEnabled) {
            return;
        }

        ImageLoadStat.getInstance().markLoadEnd(url);
    }

    private void reportCancel(String url) {
        if (!trackingEnabled) {
            return;
        }

        ImageLoadStat.getInstance().cancelLoad(url);
    }

    public static class Builder {
        /**
         * Defaults are threshold 10, preload on, debug and tracking off, and a placeholder name;
         * dataSource has no default and must be set.
         */
        private int threshold = 10;
        private int startCount = 0;
        private boolean preloadEnabled = true;
        private boolean debugEnabled = false;
        private boolean trackingEnabled = false;
        private DataSource dataSource = null;
        private String poolName = "feed-pool-no-name";

        public Builder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setPreloadEnabled(boolean enabled) {
            this.preloadEnabled = enabled;
            return this;
        }

        public Builder setDebugEnabled(boolean enabled) {
            this.debugEnabled = enabled;
            return this;
        }

        public Builder setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setTrackingEnabled(boolean enabled) {
            this.trackingEnabled = enabled;
            return this;
        }

        public Builder setPoolName(String name) {
            this.poolName = name;
            return this;
        }

        /**
         * Throws IllegalArgumentException when no DataSource was set; the class argument only
         * fixes the item type K.
         */
        public <K extends FeedItem> SimpleFeedPool<K> build(Class<K> tClass) {
            if (dataSource == null) {
                throw new IllegalArgumentException("SimpleFeedPool has no dataSource");
            }

            return new SimpleFeedPool<K>(this);
        }
    }
}
