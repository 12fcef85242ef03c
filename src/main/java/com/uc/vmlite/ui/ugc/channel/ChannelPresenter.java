/*
 * Drives one channel tab's feed. On create it subscribes to the shared FeedCache under the view's
 * tab id, and it forwards each FeedCache callback one-to-one to the view. Loads go through its own
 * FeedLoader, which writes results into FeedCache, so data reaches the view only through that
 * listener and never through return values. The first start triggers an initial load, and every
 * start and stop reports enter or exit and tells the view whether it is in front.
 */
package com.uc.vmlite.ui.ugc.channel;

import android.os.Bundle;

import com.uc.base.tracker.UgcTracker;
import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;

import java.util.List;

public class ChannelPresenter extends LifecyclePresenter implements ChannelContract.Presenter {

    private FeedCache feedRegistry;
    private FeedLoader loader;
    private ChannelContract.View2 view;
    /**
     * Guards the initial load so it runs on the first onStartImpl only, not on every return to the
     * foreground.
     */
    private boolean firstLoaded = false;

    ChannelPresenter(ChannelContract.View2 view) {
        this.view = view;
        feedRegistry = FeedCache.getInstance();
        loader = new FeedLoader();
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        // Subscribing under the tab id means the view must already have its tab id when
        // onCreateImpl runs.
        feedRegistry.addListener(view.getTabId(), feedListener);
    }

    @Override
    public void onStartImpl() {
        UgcTracker.trackEnter(view.getTabId());
        if (!firstLoaded) {
            firstLoaded = true;
            loadFeed(0, "first");
        }
        view.onVisibilityChanged(true);
    }

    @Override
    protected void onStopImpl() {
        UgcTracker.trackExit(view.getTabId());
        view.onVisibilityChanged(false);
    }

    @Override
    public void onDestroyImpl() {
        // Removing the listener on destroy stops the shared cache from calling into a destroyed
        // view.
        feedRegistry.removeListener(feedListener);
    }


    @Override
    public int loadFeed(int loadType, String entry) {
        // The tab id is read from the view on every call, so the loader always targets the view's
        // current tab.
        loader.setTabId(view.getTabId());
        return loader.load(loadType);
    }

    @Override
    public int loadMore() {
        // Type 6 is used when the video detail screen is the top activity and 2 otherwise. The
        // result is the loader's status, which is 1 if a request is already running.
        return loadFeed(BaseApplication.getInstance().getTopActivity() instanceof VideoDetailActivity ?
                6 : 2, "");
    }

    private FeedCache.FeedListener feedListener = new FeedCache.FeedListener() {
        @Override
        public void onException(Exception e) {
            view.onLoadError(e);
        }

        @Override
        public void onItemsLoaded(List<UGCVideo> feed) {
            view.onRefreshSuccess(feed);
        }

        @Override
        public void onMoreItemsLoaded(List<UGCVideo> feed) {
            view.onLoadMoreSuccess(feed);
        }

        @Override
        public void onItemInserted(int index, UGCVideo item) {
            view.insertItemAt(item, index);
        }

        @Override
        public void onItemRemoved(UGCVideo item) {
            view.removeItem(item);
        }
    };
}
