package com.uc.vmlite.ugc.feed;

import com.uc.elverix.api.pool.EmptyResultException;
import com.uc.vmlite.feed.FeedLoadType;
import com.uc.vmlite.feed.FeedStat;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.m.request.FeedRequest;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.stat.UgcReport;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;

import java.util.List;

/**
 * Loads the home feed page by page and puts the videos into FeedCache under "UGCVideoFeed", which
 * hands them on to its listeners. A refresh type of FeedLoadType starts again at page 1 and
 * replaces the cached list; the other types append the next page. The server's nextPage is the
 * next page, and 0 ends paging.
 */
public class UgcVideoFeedLoader {

    /**
     * The feed's name: the FeedCache key, and the scene of the request and result statistics.
     */
    protected final String scene;
    private boolean loading;
    private int page = 1;

    public UgcVideoFeedLoader() {
        this("UGCVideoFeed");
    }

    protected UgcVideoFeedLoader(String scene) {
        this.scene = scene;
    }

    /**
     * Returns 0 once a request is sent, 1 while one is running, and 2 when the last page is
     * already loaded.
     */
    public int loadPage(int loadType) {
        if (loading) {
            return 1;
        }
        final boolean refresh = FeedLoadType.isRefreshType(loadType);
        if (refresh) {
            page = 1;
        } else if (page <= 0) {
            return 2;
        }
        loading = true;
        UgcReport.reportRequest(scene, loadType, page);
        createRequest(loadType, page, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                loading = false;
                List<UGCVideo> videos = result != null && result.statusCode == 1 && result.data != null
                        ? ((UGCVideoFeed) result.data).getVideos() : null;
                if (videos == null || videos.isEmpty()) {
                    FeedStat.reportLoadResult(0, scene, result != null ? result.message : null);
                    onLoadError(new EmptyResultException());
                    return;
                }
                FeedStat.reportLoadResult(1, scene, "");
                page = result.nextPage;
                onPageLoaded(refresh, videos);
            }

            @Override
            public void onError(Exception e) {
                loading = false;
                FeedStat.reportLoadResult(0, scene, e.getMessage());
                onLoadError(e);
            }
        }).execute();
        return 0;
    }

    protected BaseRequest createRequest(int loadType, int page, Callback2 callback) {
        return FeedRequest.fetchFeed(scene, loadType, page, callback);
    }

    protected void onPageLoaded(boolean refresh, List<UGCVideo> videos) {
        if (refresh) {
            FeedCache.getInstance().setItems(scene, videos);
        } else {
            FeedCache.getInstance().appendItems(scene, videos);
        }
    }

    protected void onLoadError(Exception e) {
        FeedCache.getInstance().notifyException(scene, e);
    }
}
