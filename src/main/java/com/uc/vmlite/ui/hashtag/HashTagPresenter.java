/*
 * Drives the hashtag feed screen. It inflates HashTagView and owns a HashTagFeedSource for one
 * hashtag plus a private lifecycle owner that limits the feed observer to the span from onCreate
 * to onDestroy. onCreate observes the source and requests the first page, and each LoadResult is
 * routed to the view as a refresh, an append or an error. The view asks for more pages through
 * requestFeed. A tapped video opens the video-detail route with a data source over the adapter and
 * a listener that keeps the grid in step with the detail pager.
 */
package com.uc.vmlite.ui.hashtag;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.base.tracker.UgcTracker;
import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.R;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.discover.LoadResult;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.FeedDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;

import java.util.List;

public class HashTagPresenter extends LifecyclePresenter {
    private String tag;
    private String refer;
    private HashTagView view;
    private HashTagFeedSource feedSource;
    private HashTagLifecycleOwner lifecycle;
    private OnCloseListener listener;

    /**
     * hashTop is the id sent with feed requests and hashName is the header title. tag is kept for
     * click tracking and refer for the first page request.
     */
    public HashTagPresenter(Context context, String hashTop, String hashName, String tag, String refer) {
        this.tag = tag;
        this.refer = refer;
        // The layout root must be a HashTagView, or this cast throws.
        view = (HashTagView) LayoutInflater.from(context).inflate(R.layout.ugc_layout_hash_tag, null);
        view.setTitle(hashName);
        view.setPresenter(this);
        feedSource = new HashTagFeedSource();
        feedSource.setTag(hashTop);
        lifecycle = new HashTagLifecycleOwner();
    }

    public View getView() {
        return view;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        // The owner must be started before observe, so that the observer is active when the first
        // result arrives.
        lifecycle.start();
        feedSource.observe(lifecycle.getLifecycle(), new Observer<LoadResult<List<UGCVideo>>>() {
            @Override
            public void onChanged(LoadResult<List<UGCVideo>> result) {
                onResult(result);
            }

            public void onResult(LoadResult<List<UGCVideo>> response) {
                if (response == null) {
                    return;
                }
                if (response.success) {
                    if (response.refresh) {
                        // refresh is true only for page 1, so that page replaces the list and
                        // later pages append.
                        view.onRefreshSuccess(response.data);
                    } else {
                        view.onLoadMoreSuccess(response.data);
                    }
                } else {
                    // Failures carry no detail, and the view always gets a new ApiException.
                    view.onLoadError(new ApiException());
                }
            }
        });
        // Source 0 requests page 1 with the refer passed in by the launching screen.
        feedSource.loadPage(0, refer);
    }

    @Override
    protected void onStartImpl() {
        UgcTracker.trackHashtagEnter();
    }

    @Override
    protected void onStopImpl() {
        UgcTracker.trackHashtagExit();
    }

    @Override
    protected void onDestroyImpl() {
        // Moving the owner to DESTROYED makes LiveData remove the feed observer, so results that
        // arrive later are not delivered.
        lifecycle.destroy();
    }

    public void handleBack() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(HashTagPresenter.OnCloseListener l) {
        this.listener = l;
    }

    public int requestFeed(int source) {
        // Returns the feed source's code: 0 handled, 1 already loading, 2 no next page.
        return feedSource.loadPage(source, refer);
    }

    public interface OnCloseListener {
        void onClose();
    }

    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    void openVideo(int position, UGCVideo video) {
        HashTagTracker.reportTagClick(tag, video.getId());
        HashTagReporter.reportCollectionClick();
        // The detail screen reads the same adapter, starting at the tapped position.
        FeedDataSource dataSource = new FeedDataSource(view.getAdapter(), position);
        RouteParams params = RouteParams.create()
                .put("data_source", dataSource).put("page_listener", pageListener);
        Router.findRoute("/VideoDetail").withParams(params)
                .withString("refer", "UGCStatusHashTag")
                .build()
                .navigate();
    }

    /**
     * Scrolls the grid to newPage, which treats the detail pager index as the adapter position.
     */
    private PageChangeListener pageListener = new PageChangeListener() {
        @Override
        public void onPageChanged(int oldPage, int newPage) {
            view.scrollToPosition(newPage);
        }
    };
}
