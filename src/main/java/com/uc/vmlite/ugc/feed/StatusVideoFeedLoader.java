package com.uc.vmlite.ugc.feed;

import com.uc.vmlite.m.request.VideoFeedRequest;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSourceIndexer;

import java.util.List;

/**
 * Loads the status feed page by page for one scene (such as "push") and hands each page's videos
 * to the listener set last instead of FeedCache. The listener hears of no failed page; its pool
 * asks again when it runs low.
 */
public class StatusVideoFeedLoader extends UgcVideoFeedLoader {

    private DataSourceIndexer.ChangeListener<UGCVideo> listener;

    public StatusVideoFeedLoader(String scene) {
        super(scene);
    }

    public void setListener(DataSourceIndexer.ChangeListener<UGCVideo> listener) {
        this.listener = listener;
    }

    @Override
    protected BaseRequest createRequest(int loadType, int page, Callback2 callback) {
        return VideoFeedRequest.create(loadType, page, callback);
    }

    @Override
    protected void onPageLoaded(boolean refresh, List<UGCVideo> videos) {
        if (listener != null) {
            listener.onItemsAdded(videos);
        }
    }
}
