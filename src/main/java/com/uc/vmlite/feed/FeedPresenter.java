/*
 * Connects the feed view to the shared FeedCache and the page loader. On create it subscribes to
 * the "UGCVideoFeed" key, and its listener forwards each cache change to the view. This class
 * changes the view's items only from those callbacks, while loads are started through
 * UgcVideoFeedLoader. On start it loads once with type 5, and later reloads with type 4 after a
 * long enough absence. Stopping records the time used for that check, and destroying unsubscribes.
 */
package com.uc.vmlite.feed;

import android.os.Bundle;

import com.uc.base.tracker.UgcTracker;
import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.ugc.feed.UgcVideoFeedLoader;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

public class FeedPresenter extends LifecyclePresenter implements FeedContract.FeedEventCallback {

    private FeedContract.FeedListViewContract view;
    /**
     * Static, so the stop time is shared by every presenter instance.
     */
    private static long lastPauseTime;
    private FeedCache feedCache;
    private UgcVideoFeedLoader pageStore;
    private boolean firstShow = true;
    private long refreshInterval;

    FeedPresenter(FeedContract.FeedListViewContract view) {
        this.view = view;
        this.feedCache = FeedCache.getInstance();
        this.pageStore = new UgcVideoFeedLoader();
        // The config value is in seconds, so 300 becomes 300000 ms. A zero or negative value falls
        // back to 10 minutes.
        refreshInterval = AppConfig.getConfigInt("feed_refresh_time");
        if (refreshInterval <= 0) {
            refreshInterval = 10 * 60 * 1000;
        } else {
            refreshInterval = refreshInterval * 1000;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        feedCache.addListener("UGCVideoFeed", cacheListener);
    }

    @Override
    public void onStartImpl() {
        UgcTracker.trackForYouEnter();
        if (firstShow) {
            firstShow = false;
            // first show of the page
            loadFeed(5);
        } else {
            // A lastPauseTime of 0 means no stop has been recorded yet, so no timed reload
            // happens.
            if (lastPauseTime > 0 && System.currentTimeMillis() - lastPauseTime > refreshInterval) {
                // refresh after being away longer than the refresh interval
                loadFeed(4);
            }
        }
        view.onPageVisible();
    }

    /**
     * FeedCache holds listeners only through weak references, so this field keeps the listener
     * reachable while the presenter lives.
     */
    private FeedCache.FeedListener cacheListener = new FeedCache.FeedListener() {

        @Override
        public void onException(Exception ex) {
        	view.onLoadError(ex);
        }

        @Override
        public void onItemsLoaded(List<UGCVideo> items) {
        	view.onRefreshSuccess(items);
        }

        @Override
        public void onMoreItemsLoaded(List<UGCVideo> items) {
        	view.onLoadMoreSuccess(items);
        }

        @Override
        public void onItemInserted(int position, UGCVideo item) {
            view.insertItemAt(item, position);
        }

        @Override
        public void onItemRemoved(UGCVideo item) {
            view.removeItem(item);
        }

    };

    public int loadMore() {
        // scroll to bottom
        return loadFeed(2);
    }

    public int loadFeed(int loadType) {
        return pageStore.loadPage(loadType);
    }

    @Override
    public void onStopImpl() {
        UgcTracker.trackForYouExit();
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroyImpl() {
        feedCache.removeListener(cacheListener);
    }

}
