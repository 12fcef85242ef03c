/*
 * Loads the status feed page by page with VideoFeedRequest, stores the videos in FeedCache under
 * one fixed key, and relays cache events to MainStatusListView through feedListener. onCreateImpl
 * registers the cache, remote-config and event-bus listeners that onDestroyImpl removes, and the
 * first onStartImpl starts the initial load with type 5. A loading flag rejects a new request
 * while one is outstanding. page resets to 1 for refresh types and takes the server's next page
 * after each success. The presenter also drives the status banner's lifecycle and auto-opens the
 * first video while the auto_play flag is unset.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.tracker.UgcTracker;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppEventBus;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.feed.FeedLoadType;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.RemoteConfigManager;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.VideoFeedRequest;
import com.uc.vmlite.stat.UgcReport;
import com.uc.vmlite.stat.present.PresentTracker;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;
import com.uc.vmlite.ui.ugc.feed.FeedBaseListener;
import com.uc.vmlite.ui.ugc.status.StatusBannerPage;
import com.uc.vmlite.ui.ugc.status.StatusBannerView;
import com.uc.vmlite.ui.ugc.status.StatusScripts;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.elverix.api.pool.EmptyResultException;

import java.util.List;

public class WaStatusPresenter extends LifecyclePresenter
        implements RemoteConfigManager.ConfigListener, FeedBaseListener {

    private MainStatusListView statusListView;
    private StatusBannerPage bannerPresenter;

    /**
     * True from the moment a request is started until its onSuccess or onError runs.
     */
    private boolean loading;
    /**
     * Set on destroy; only the error path checks it before notifying the cache.
     */
    private boolean destroyed;
    private int page = 1;
    private boolean firstLoad = true;
    private VideoFeedRequest feedRequest;
    /**
     * Start time of the latest request, used on success to report feed latency.
     */
    private long requestTime = 0;

    public WaStatusPresenter(Context context, MainStatusListView listView) {
        statusListView = listView;
        bannerPresenter = new StatusBannerPage(context, new StatusBannerView(context));
    }

    /**
     * Opens the detail page for the first non-null item whose source is "video", so [image, null,
     * video] opens index 2. auto_play is set before opening, so later loads skip this while that
     * flag stays true.
     */
    private void autoPlayFirstVideo(List<UGCVideo> items) {
        if (items == null) {
            return;
        }
        if (AppConfig.getConfigBool("auto_play", false)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            UGCVideo item = items.get(i);
            if (item != null) {
                if ("video".equals(item.source)) {
                    AppConfig.setConfigBool("auto_play", true);
                    AppConfig.setConfigBool("auto_play_video", true);
                    statusListView.openDetail(i);
                    break;
                }
            }
        }
    }

    private FeedCache.FeedListener feedListener = new FeedCache.FeedListener() {
        @Override
        public void onException(Exception exp) {
            statusListView.onLoadError(exp);
        }

        @Override
        public void onItemsLoaded(List<UGCVideo> items) {
            // The list is refreshed before the auto-play check, so the position passed to
            // openDetail refers to items already shown.
            statusListView.onRefreshSuccess(items);
            autoPlayFirstVideo(items);
        }

        @Override
        public void onMoreItemsLoaded(List<UGCVideo> items) {
            statusListView.onLoadMoreSuccess(items);
        }

        @Override
        public void onItemInserted(int position, UGCVideo video) {
        }

        @Override
        public void onItemRemoved(UGCVideo video) {
            statusListView.addItem(video);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Registered under the feed key so that cache results for this feed reach feedListener.
        FeedCache.getInstance().addListener(getFeedKey(), feedListener);
        RemoteConfigManager.getInstance().addListener(this);
        if (bannerPresenter != null) {
            bannerPresenter.onCreate(savedInstanceState);
        }

        // With the presenter as lifecycle owner, the observer is tied to its lifecycle. Any value
        // posted to the bus triggers a list refresh.
        AppEventBus.getInstance().getLiveData().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                statusListView.refresh();
            }
        });
        StatusScripts.fetchScripts();
    }

    public StatusBannerView getBannerView() {
        if (bannerPresenter == null) {
            return null;
        }
        return bannerPresenter.getBannerView();
    }

    @Override
    public void onStartImpl() {
        UgcTracker.trackStatusEnter();
        if (bannerPresenter != null) {
            bannerPresenter.onStart();
        }
        // Only the first start loads; later starts rely on what the cache and list already hold.
        if (firstLoad) {
            firstLoad = false;
            loadFeed(5);
        }
        statusListView.reportVisibleDelayed(true);
        PresentTracker.getInstance().addPresent("MainStatusListPresenter");
    }

    @Override
    public void onStopImpl() {
        UgcTracker.trackStatusExit();
        if (bannerPresenter != null) {
            bannerPresenter.onStop();
        }
        statusListView.reportVisibleDelayed(false);
        PresentTracker.getInstance().removePresent("MainStatusListPresenter");
    }

    @Override
    public void onDestroyImpl() {
        AppEventBus.getInstance().getLiveData().removeObservers(this);
        if (bannerPresenter != null) {
            bannerPresenter.onDestroy();
        }
        destroyed = true;
        FeedCache.getInstance().removeListener(feedListener);
        RemoteConfigManager.getInstance().removeListener(this);
    }

    /**
     * Returns 1 and does nothing while a request is in flight; returns 0 once a new request has
     * been started.
     */
    public int loadFeed(int feedLoadType) {
        if (loading) {
            return 1;
        }
        // Refresh types restart at page 1; other types continue from the page saved by the last
        // success.
        if (FeedLoadType.isRefreshType(feedLoadType)) {
            page = 1;
        }
        requestTime = System.currentTimeMillis();
        feedRequest = VideoFeedRequest.create(feedLoadType, page, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                loading = false;
                // Success needs a non-null result with data and status code 1. Anything else
                // reaches the cache as an EmptyResultException, and the server's message is
                // reported when the status code is not 1.
                if (result != null && result.data != null && result.statusCode == 1) {
                    FeedStat.reportLoadResult(1, "status", "");
                    // The server's nextPage is taken as the next page number.
                    page = result.nextPage;
                    UGCVideoFeed feed = (UGCVideoFeed) result.data;
                    FeedStat.reportFeedTime(feed.getNewBody(), System.currentTimeMillis() - requestTime);
                    List<UGCVideo> videos = feed.getVideos();
                    // A refresh replaces the cached items, and any other load type appends to
                    // them.
                    if (FeedLoadType.isRefreshType(feedLoadType)) {
                        FeedCache.getInstance().setItems(getFeedKey(), videos);
                    } else {
                        FeedCache.getInstance().appendItems(getFeedKey(), videos);
                    }

                } else {
                    FeedCache.getInstance().notifyException(getFeedKey(), new EmptyResultException());
                    String message = "no date Exception";
                    if (result != null && result.statusCode != 1) {
                        message = result.message;
                    }
                    FeedStat.reportLoadResult(0, "status", message);
                }
            }

            @Override
            public void onError(Exception ex) {
                loading = false;
                FeedStat.reportLoadResult(0, "status", ex.getMessage());
                // After destroy, the error is still reported to stats but no longer to the cache.
                if (!destroyed) {
                    FeedCache.getInstance().notifyException(getFeedKey(), ex);
                }
            }
        });

        feedRequest.execute();
        loading = true;
        reportFeed(feedLoadType);
        return 0;
    }

    public int refreshFeed() {
        // Uses type 2 normally and type 6 when a VideoDetailActivity is on top.
        int feedType = 2;
        if (BaseApplication.getInstance().getTopActivity() instanceof VideoDetailActivity) {
            feedType = 6;
        }
        return loadFeed(feedType);
    }

    private void reportFeed(int feedLoadType) {
        // Reports the page the request was made for, since page changes only when the response
        // arrives.
        UgcReport.reportRequest(getFeedKey(), feedLoadType, page);
    }

    @Override
    public void onConfigUpdated() {
        if(statusListView != null) {
            statusListView.showBannerIfEnabled();
        }
    }

    private String getFeedKey() {
        return "UGCVideoStatus";
    }
}
