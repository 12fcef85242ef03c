/*
 * Drives loading for the follow grid. UgcVideoFollowLoader fetches pages, and FeedCache delivers
 * results registered under "UGCVideoFollow" to feedCallback, which passes them to the view.
 * onCreateImpl registers the cache listener and the EventBus subscriber, and onDestroyImpl removes
 * both. The first onStartImpl triggers load type 0. After that, login, follow and detail-drag
 * events trigger reloads or visibility updates.
 */
package com.uc.vmlite.feed.follow;

import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.tracker.UgcTracker;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.entity.event.UGCVideoDetailEvent;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ugc.feed.UgcVideoFollowLoader;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowPresenter extends LifecyclePresenter implements FollowPresenterContract {

    private FollowListView view;

    private UgcVideoFollowLoader feedLoader;
    private FeedCache feedManager;
    /**
     * Stays true until the first start, so user events before then do not start a second initial
     * load.
     */
    private boolean firstLoad = true;

    FollowPresenter(FollowListView view) {
        this.view = view;
        feedManager = FeedCache.getInstance();
        feedLoader = new UgcVideoFollowLoader();
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        feedManager.addListener("UGCVideoFollow", feedCallback);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStartImpl() {
        UgcTracker.trackFollowingEnter();
        if (firstLoad) {
            firstLoad = false;
            loadFeed(0);
        }
        // Runs on every start, not only the first, so returning to the screen re-reports exposure.
        view.refreshDelayed();
    }

    @Override
    public void onStopImpl() {
        UgcTracker.trackFollowingExit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent userEvent) {
        // Ignored until the first start, because onStartImpl performs the initial load anyway.
        if (firstLoad) {
            return;
        }
        if (LoginHelper.isLoggedIn()) {
            loadFeed(0);
        }

        // A user message of 2 also clears the cached follow items, whatever the login state.
        if (userEvent != null && userEvent.getUserMsg() == 2) {
            feedManager.setItems("UGCVideoFollow", null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDetailDrag(UGCVideoDetailEvent event) {
        // Only detail screens opened from this list carry the "UGCVideoFollow" refer, so drags
        // from other feeds leave this grid untouched.
        if (event != null && event.refer != null && event.refer.equals("UGCVideoFollow")) {
            view.updateItemVisibility(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent followEvent) {
        if (LoginHelper.isLoggedIn()) {
            // Type 1 is used when items are already shown and type 0 when the grid is empty.
            if (view.getShowDataCount() > 0) {
                loadFeed(1);
            } else {
                loadFeed(0);
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        feedManager.removeListener(feedCallback);
        EventBus.getDefault().unregister(this);
    }

    public int loadFeed(int loadType) {
        return loadPage(loadType);
    }

    public int loadMore() {
        return loadPage(2);
    }

    /**
     * Every load type goes to the loader with 0 as its first argument; the returned code is what
     * requestPage and onFinished compare with 0.
     */
    private int loadPage(int loadType) {
        return feedLoader.loadFeed(0, loadType);
    }

    /**
     * Cache callbacks are forwarded to the view. Item removals are ignored.
     */
    private FeedCache.FeedListener feedCallback = new FeedCache.FeedListener() {

        @Override
        public void onException(Exception ex) {
            view.onLoadError(ex);
        }

        @Override
        public void onItemsLoaded(List<UGCVideo> result) {
            view.onRefreshSuccess(result);
        }

        @Override
        public void onMoreItemsLoaded(List<UGCVideo> result) {
            view.onLoadMoreSuccess(result);
        }

        @Override
        public void onItemRemoved(UGCVideo result) {
        }

        @Override
        public void onItemInserted(int position, UGCVideo item) {
            view.insertItem(item, position);
        }
    };
}
