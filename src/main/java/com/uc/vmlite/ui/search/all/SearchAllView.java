/*
 * Search-all tab view: a two-column staggered grid of video cards, with a hashtag header above
 * them, fed by a SimpleFeedPool whose data source asks the presenter for pages. The presenter
 * delivers results through setRefreshData and appendData, which reset or extend the adapter;
 * clicks flow from the holders through dispatchItemClick back to the presenter. Visibility changes
 * start or stop the presenter only while resumed, a flag that onViewReady and onPageUnselected
 * toggle. Each refresh and each scroll-state change reports newly visible videos through
 * SearchTracker.
 */
package com.uc.vmlite.ui.search.all;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.presenter.PresenterCallbacks;
import com.uc.base.net.model.SearchHashTag;
import com.uc.elverix.api.feed.AbstractCommonListView;
import com.uc.elverix.api.pool.DataSource;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.ui.search.SearchCallback;
import com.uc.vmlite.ui.search.SearchLifecycle;
import com.uc.vmlite.ui.search.SearchTracker;
import com.uc.vmlite.ui.search.all.header.AllHeaderPresenter;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;
import com.elverix.base.log.Logger;

import java.util.List;

public class SearchAllView extends AbstractCommonListView<UGCVideo>
    implements View.OnClickListener, SearchAllContract, SearchCallback, SearchLifecycle {
  private static final String TAG = "SearchAllView";
  private RecyclerView recyclerView;
  private SearchAllAdapter adapter;
  private StaggeredGridLayoutManager layoutManager;
  private SearchAllActions presenter;
  private Activity activity;
  private AllHeaderPresenter headerView;

  private boolean resumed = true;

  public SearchAllView(Context context) {
    this(context, null);
  }

  public SearchAllView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SearchAllView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The context must be an Activity or the cast throws; it is kept for string resources and
    // cleared in onTabHide.
    activity = (Activity) context;
  }

  @Override
  protected void loadData() {
    recyclerView = findViewById(R.id.rv_ugc_videos);
    PullRefreshLayout layout = findViewById(R.id.pullRefreshLayout);
    // The pull-to-refresh gesture is turned off for this list.
    layout.setPullRefresh(false);
    SimpleFeedPool pool =
        new SimpleFeedPool.Builder().setPoolName("discover-feed-pool")
            .setPreloadEnabled(true)
            .setDebugEnabled(false)
            .setDataSource(new DataSource() {
              @Override
              public int requestData() {
                int page;
                // Request flag for loadPage: 6 when the top activity is the video detail screen, 2
                // otherwise; SearchVideoDataSource treats both as a next-page load.
                if (BaseApplication.getInstance().getTopActivity()
                    instanceof VideoDetailActivity) {
                  page = 6;
                } else {
                  page = 2;
                }
                // The presenter must already be set through setPresenter when the pool first
                // requests data.
                return SearchAllView.this.presenter.loadPage(page);
              }
            })
            .build(UGCVideo.class);
    adapter = new SearchAllAdapter(pool);
    // Must come before initRecyclerView creates holders, since the adapter copies the listener
    // into each holder at creation.
    adapter.setItemClickListener(this::dispatchItemClick);
    initRecyclerView();
    initHeader();
  }

  private void dispatchItemClick(int pos, UGCVideo video) {
    presenter.onVideoClick(pos, video);
  }

  private void initHeader() {
    headerView = new AllHeaderPresenter(getContext());
    adapter.setHeaderView(headerView.getView());
  }

  public void setHashTags(List<SearchHashTag> tagList) {
    if (headerView != null) {
      headerView.showData(tagList);
    }
  }

  private void initRecyclerView() {
    // Two columns; the adapter makes the header and type 1 rows span both.
    layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(
        new UniformSpaceDecoration(2, DensityUtils.dpToPx(1.0F)));
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(scrollListener);
  }

  @Override
  protected void setRefreshData(List<UGCVideo> videos) {
    // Reporting waits 50 ms so the reset and appended rows are laid out before children are
    // scanned.
    postDelayed(this::reportVisibleVideos, 50);
    recyclerView.scrollToPosition(0);
    // The adapter is cleared before appending, so a refresh replaces the list rather than
    // extending it.
    adapter.reset();
    adapter.appendData(videos);
  }

  public SearchAllAdapter getAdapter() {
    return adapter;
  }

  @Override
  protected void appendData(List<UGCVideo> videos) {
    adapter.appendData(videos);
  }

  @Override
  protected boolean isListEmpty() {
    return adapter.getDataCount() <= 0;
  }

  @Override
  protected boolean requestPage(int type) {
    // True only when the data source accepted the request (0); 1 means a load is running and 2
    // means there is no next page.
    return presenter.loadPage(type) == 0;
  }

  @Override
  public String getTabTitle() {
    return activity.getResources().getString(R.string.search_tab_all);
  }

  @Override
  public void onTabShow() {
    Logger.logDebug(TAG, "clear");
  }

  public void onShow() {
    if (headerView != null) {
      headerView.onStartImpl();
    }
  }

  public void onHide() {
    if (headerView != null) {
      headerView.onStopImpl();
    }
  }

  @Override
  public void onTabHide() {
    if (recyclerView != null) {
      recyclerView.removeOnScrollListener(scrollListener);
    }
    activity = null;
  }

  @Override
  public void onSuccess(BaseRequest.Result result, String id) {
  }

  @Override
  public void onFailure(Exception e, String id) {
  }

  public void setPresenter(SearchAllActions presenter) {
    this.presenter = presenter;
  }

  /**
   * The view's presenter is set through setPresenter and is not exposed here.
   */
  @Override public PresenterCallbacks getPresenter() {
    return null;
  }

  /**
   * Presenter start and stop follow visibility only while resumed; between onPageUnselected and the
   * next onViewReady, visibility changes are ignored. presenter must be a LifecyclePresenter.
   */
  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (resumed) {
      // INVISIBLE and GONE both stop the presenter.
      if (visibility == View.VISIBLE) {
        ((LifecyclePresenter) presenter).onStart();
      } else {
        ((LifecyclePresenter) presenter).onStop();
      }
    }
  }

  @Override
  public void onViewReady() {
    // The delay lets the page settle before visible cards are reported; cards already flagged are
    // skipped, so a repeat reports nothing.
    postDelayed(this::reportVisibleVideos, 50);
    if (headerView != null) {
      headerView.exposeOnResume();
    }
    resumed = true;
  }

  @Override
  public void onPageUnselected() {
    resumed = false;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Detaching while resumed counts as leaving, so the presenter is stopped.
    if (resumed) {
      ((LifecyclePresenter) presenter).onStop();
    }
  }

  @Override
  public void onClick(View view) {

  }

  public void scrollToPosition(int currentPosition) {
    // Offset 0 aligns the item's top with the list's top edge.
    layoutManager.scrollToPositionWithOffset(currentPosition, 0);
  }

  @Override protected void showEmptyView() {
    // The empty view is inflated and added once, centred, with the retry button hidden; later
    // calls only show it and bring it to the front.
    if (emptyView == null) {
      emptyView = LayoutInflater.from(getContext())
          .inflate(R.layout.ugc_video_list_empty, this, false);
      RelativeLayout.LayoutParams lp =
          (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
      lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
      addView(emptyView);
      // This local shadows the emptyView field; this.emptyView still means the inflated layout.
      TextView emptyView = this.emptyView.findViewById(R.id.tv_message);
      emptyView.setText(R.string.ugc_search_no_result);
      ViewUtils.setChildVisibility(this.emptyView, R.id.tv_retry, GONE);
    }
    emptyView.setVisibility(VISIBLE);
    contentLayout.bringChildToFront(emptyView);
  }

  // Marks the videos currently on screen as shown and reports each one once
  private void reportVisibleVideos() {
    // Only attached children are scanned, so off-screen cards wait for a later scroll-state
    // change.
    int childCount = recyclerView.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = recyclerView.getChildAt(i);
      RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
      if (holder instanceof VideoItemHolder) {
        UGCVideo video = ((VideoItemHolder) holder).getVideo();
        // The flag is set before tracking; a video whose flag is already set, for example after
        // scrolling back, is skipped.
        if (video != null && !video.valid) {
          video.setValid(true);
          SearchTracker.trackItemShow("all", "", video.getVideoID());
        }
      }
    }
  }

  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    // Runs on every scroll state change, including start, settle and idle.
    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      SearchAllView.this.reportVisibleVideos();
    }
  };
}
