package com.uc.vmlite.ugc.feed;

import com.uc.vmlite.m.request.FollowFeedRequest;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest.Callback2;

/**
 * Loads the videos of the followed users, page by page, into FeedCache under "UGCVideoFollow",
 * the same way UgcVideoFeedLoader loads the home feed.
 */
public class UgcVideoFollowLoader extends UgcVideoFeedLoader {

    private int preloadCount;

    public UgcVideoFollowLoader() {
        super("UGCVideoFollow");
    }

    /**
     * preloadCount is sent as "preload"; the result is that of loadPage.
     */
    public int loadFeed(int preloadCount, int loadType) {
        this.preloadCount = preloadCount;
        return loadPage(loadType);
    }

    @Override
    protected BaseRequest createRequest(int loadType, int page, Callback2 callback) {
        return FollowFeedRequest.fetchFollowFeed(loadType, page, preloadCount, callback);
    }
}
