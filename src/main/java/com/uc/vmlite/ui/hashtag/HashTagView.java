/*
 * A two-column staggered grid that shows a hashtag's videos, built on AbstractCommonListView.
 * loadData builds a preloading feed pool whose data requests go to the presenter. It then creates
 * the HashTagAdapter on that pool and sets up the RecyclerView, scroll-idle exposure reporting and
 * video clicks. Refresh results replace the list and report exposure after a short delay, and
 * later pages are appended. The header holds a back button wired to the presenter's close and a
 * title with a hashtag icon.
 */
package com.uc.vmlite.ui.hashtag;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.uc.base.presenter.PresenterCallbacks;
import com.uc.elverix.api.feed.AbstractCommonListView;
import com.uc.elverix.api.pool.DataSource;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.feed.FeedExposure;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.header.HeaderView;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class HashTagView extends AbstractCommonListView<UGCVideo> {
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private HashSet<String> seenIds = new HashSet<>();
    private HashTagAdapter adapter;
    private HashTagPresenter presenter;
    private HeaderView headerView;

    public HashTagView(Context context) {
        super(context);
    }

    public HashTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(HashTagPresenter presenter) {
        this.presenter = presenter;
    }

    public void setTitle(String title) {
        // headerView is created in getHeader, so this works only after the header has been built.
        headerView.setTitle(title);
    }

    public HashTagAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected View getHeader() {
        LinearLayout llHeader = new LinearLayout(getContext());
        llHeader.setOrientation(LinearLayout.VERTICAL);
        headerView = new HeaderView(getContext());
        headerView.getTitleTextView().setCompoundDrawablePadding(DensityUtils.dpToPx(2.0f));
        headerView.getTitleTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ugc_ic_hashtag, 0, 0, 0);
        llHeader.addView(headerView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View divider = new View(getContext());
        divider.setBackgroundColor(getResources().getColor(R.color.app_divider_color));
        llHeader.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(0.5f)));
        // A default title that setTitle later replaces with the hashtag name.
        headerView.setTitle(getResources().getString(R.string.discover_title));
        headerView.setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.close();
                }
            }
        });
        return llHeader;
    }

    @Override
    protected void loadData() {
        // Looked up by id, so the inflated layout must contain rv_ugc_videos.
        recyclerView = (RecyclerView) findViewById(R.id.rv_ugc_videos);
        SimpleFeedPool feedPool = new SimpleFeedPool.Builder()
                .setPoolName("discover-feed-pool")
                .setPreloadEnabled(true)
                .setDebugEnabled(false)
                .setDataSource(new DataSource() {
                    @Override
                    public int requestData() {
                        Activity activity = BaseApplication.getInstance().getTopActivity();
                        // the video detail page pages through this feed with its own load source
                        int source;
                        if (activity instanceof VideoDetailActivity) {
                            source = 6;
                        } else {
                            source = 2;
                        }
                        // Sources 2 and 6 both continue from the feed source's nextPage, so the
                        // grid and the detail pager extend the same paging.
                        return presenter.requestFeed(source);
                    }
                }).build(UGCVideo.class);
        adapter = new HashTagAdapter(feedPool);
        // Two columns, matching the column count of 2 given to UniformSpaceDecoration.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new UniformSpaceDecoration(2, DensityUtils.dpToPx(1.0f)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Exposure is reported once scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        // Holders copy this listener when they are created, so it has to be set before the grid
        // creates its first holders.
        adapter.setItemClickListener(new HashTagAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClicked(int position, UGCVideo video) {
                presenter.openVideo(position, video);
            }
        });
    }

    @Override
    public void setRefreshData(List<UGCVideo> data) {
        // Scrolls to the top and then clears before appending, so a refresh fully replaces the old
        // items.
        recyclerView.scrollToPosition(0);
        adapter.reset();
        adapter.appendData(data);
        // The 50 ms delay lets the grid lay out the new items, so that reportVisibleItems sees their child
        // views.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVisibleItems();
            }
        }, 50);
    }

    private void reportVisibleItems() {
        // Only children currently attached to the RecyclerView are examined.
        int childCount = recyclerView.getChildCount();
        List visibles = new LinkedList<>();
        for(int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            // Holders of any other type, and video holders with no bound video, are skipped.
            if (viewHolder != null && viewHolder instanceof HashTagAdapter.VideoViewHolder) {
                UGCVideo video = ((HashTagAdapter.VideoViewHolder)viewHolder).getVideo();
                if (video != null) {
                    visibles.add(new FeedExposure.ViewItem(viewHolder.itemView, video));
                }
            }
        }
        FeedExposure.reportExposure(visibles, 2, true);
    }

    @Override
    public void appendData(List<UGCVideo> data) {
        adapter.appendData(data);
    }

    @Override
    protected boolean isListEmpty() {
        return adapter.getDataCount() <= 0;
    }

    @Override
    protected void onError(Exception e) {
        super.onError(e);
        // The error goes to the base class first and then to the adapter.
        adapter.onError(e);
    }

    @Override
    protected boolean requestPage(int page) {
        // Counts as requested only when the presenter returns 0, so both 1 (busy) and 2 (no next
        // page) give false. The page argument is passed to requestFeed as its source.
        return presenter.requestFeed(page) == 0;
    }

    @Override
    public PresenterCallbacks getPresenter() {
        return presenter;
    }

    public void scrollToPosition(int position) {
        // An offset of 0 aligns the item's top edge with the top of the grid.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }
}
