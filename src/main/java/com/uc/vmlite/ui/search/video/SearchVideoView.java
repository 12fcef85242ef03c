/*
 * Shows video search results in a two-column staggered grid backed by a feed pool whose data
 * requests go to the presenter. Refresh data resets the adapter and scrolls to the top, appended
 * pages extend it, and an empty result shows a lazily created message without a retry button.
 * Presenter start and stop follow view visibility and window detachment, gated by the page-visible
 * flag. Item impressions are reported after scroll state changes and shortly after a refresh or
 * the view becoming ready.
 */
package com.uc.vmlite.ui.search.video;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.presenter.PresenterCallbacks;
import com.uc.elverix.api.feed.AbstractCommonListView;
import com.uc.elverix.api.pool.DataSource;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.ui.search.SearchCallback;
import com.uc.vmlite.ui.search.SearchLifecycle;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.recyclerview.decoration.UniformSpaceDecoration;
import com.uc.vmlite.ui.search.SearchTracker;
import com.elverix.base.log.Logger;

import java.util.List;

public class SearchVideoView extends AbstractCommonListView<UGCVideo>
    implements View.OnClickListener, SearchCallback, SearchLifecycle, SearchVideoCallback{
  private static final String TAG = "SearchVideoView";
  private RecyclerView videoList;
  private StaggeredGridLayoutManager layoutManager;
  private SearchVideoAdapter adapter;
  private SearchVideoPresenter presenter;
  private Activity activity;
  private boolean pageVisible = true;

  public SearchVideoView(Context context){
    this(context, null);
  }

  public SearchVideoView(Context context, AttributeSet attrs){
    this(context, attrs, 0);
  }

  public SearchVideoView(Context context, AttributeSet attrs, int defStyleAttr){
    super(context, attrs, defStyleAttr);
    activity = (Activity)context;
  }

  @Override
  public String getTabTitle(){
    return activity.getResources().getString(R.string.search_tab_video);
  }

  /**
   * Looks up the list and refresh layout, turns off pull-to-refresh, then builds the pool and
   * adapter. initRecyclerView must come after the adapter exists, since it attaches it to the
   * list.
   */
  @Override
  protected void loadData(){
    videoList = findViewById(R.id.rv_ugc_videos);
    PullRefreshLayout refreshLayout = findViewById(R.id.pullRefreshLayout);
    refreshLayout.setPullRefresh(false);
    SimpleFeedPool<UGCVideo> pool = new SimpleFeedPool.Builder()
            .setPoolName("discover-feed-pool")
            .setPreloadEnabled(true)
            .setDebugEnabled(false)
            .setDataSource(new DataSource(){
              @Override
              public int requestData(){
                // The pool asks for load mode 6 while a video detail screen is on top and mode 2
                // otherwise; VideoFeedSource treats both as a next-page load.
                int where = BaseApplication.getInstance().getTopActivity() instanceof VideoDetailActivity ? 6 : 2;
                return presenter.loadPage(where);
              }
            })
            .build(UGCVideo.class);
    adapter = new SearchVideoAdapter(pool);
    adapter.setItemClickListener((itemPosition, item) -> dispatchItemClick(itemPosition, item));
    initRecyclerView();
  }

  /**
   * Clicks travel from the view holder to the adapter listener, then to this method and on to the
   * presenter, which opens the detail page.
   */
  private void dispatchItemClick(int itemPosition, UGCVideo item){
    presenter.onVideoClicked(itemPosition, item);
  }

  private void initRecyclerView(){
    // The two columns here match the two passed to the spacing decoration.
    layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    videoList.setLayoutManager(layoutManager);
    videoList.addItemDecoration(new UniformSpaceDecoration(2, DensityUtils.dpToPx(1.0F)));
    videoList.setHasFixedSize(true);
    videoList.setAdapter(adapter);
    videoList.addOnScrollListener(scrollListener);
  }

  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState){
      reportVisibleItems();
    }
  };

  @Override
  protected void setRefreshData(List<UGCVideo> data){
    // Reporting is posted 50 ms ahead, so it runs after the reset and append below have replaced
    // the old items.
    postDelayed(() -> reportVisibleItems(), 50);
    videoList.scrollToPosition(0);
    adapter.reset();
    adapter.appendData(data);
  }

  public SearchVideoAdapter getAdapter(){
    return adapter;
  }

  @Override
  protected void appendData(List<UGCVideo> data){
    adapter.appendData(data);
  }

  @Override
  protected boolean isListEmpty(){
    return adapter.getDataCount()<=0;
  }

  @Override
  protected boolean requestPage(int loadMode){
    // Only state 0 counts as a started request; 1 (already loading) and 2 (no next page) both
    // report false.
    final int loadState = presenter.loadPage(loadMode);
    return loadState==0;
  }

  @Override
  public void onClick(View v){

  }

  @Override
  public void onTabShow(){
    Logger.logDebug(TAG, "clear");
  }

  /**
   * Removes the scroll listener and drops the activity reference; the presenter's onDestroyImpl
   * calls this.
   */
  @Override
  public void onTabHide(){
    if(videoList!=null){
      videoList.removeOnScrollListener(scrollListener);
    }
    activity = null;
  }

  @Override
  public void onSuccess(Result result, String param){

  }

  @Override
  public void onFailure(Exception e, String param){

  }

  public void setPresenter(SearchVideoPresenter presenter){
    this.presenter = presenter;
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility){
    super.onVisibilityChanged(changedView, visibility);
    // Presenter start and stop follow view visibility only while pageVisible is set.
    // onPageUnselected clears the flag and onViewReady sets it.
    if(pageVisible){
      if(visibility==View.VISIBLE){
        ((LifecyclePresenter)presenter).onStart();
      }else{
        ((LifecyclePresenter)presenter).onStop();
      }
    }
  }

  @Override
  public void onViewReady(){
    postDelayed(() -> reportVisibleItems(), 50);
    pageVisible = true;
  }

  @Override
  public void onPageUnselected(){
    pageVisible = false;
  }

  @Override
  protected void onDetachedFromWindow(){
    super.onDetachedFromWindow();
    // Stops the presenter on detach only when the page counts as visible, matching the gate in
    // onVisibilityChanged.
    if(pageVisible){
      ((LifecyclePresenter)presenter).onStop();
    }
  }

  /**
   * Aligns the item's top with the list's top, using an offset of 0.
   */
  public void scrollToPosition(int itemIndex){
    layoutManager.scrollToPositionWithOffset(itemIndex, 0);
  }

  @Override
  public PresenterCallbacks getPresenter(){
    return null;
  }

  @Override
  protected void showEmptyView(){
    // The empty view is inflated and added once; later calls only show it again and bring it in
    // front of the content.
    if(emptyView==null){
      emptyView = LayoutInflater.from(getContext()).inflate(R.layout.ugc_video_list_empty, this, false);
      addView(emptyView);
      TextView message = emptyView.findViewById(R.id.tv_message);
      message.setText(R.string.ugc_search_no_result);
      ViewUtils.setChildVisibility(emptyView, R.id.tv_retry, View.GONE);
    }
    emptyView.setVisibility(View.VISIBLE);
    contentLayout.bringChildToFront(emptyView);
  }

  // Reports every visible video once.
  private void reportVisibleItems(){
    // Only children currently attached to the list are checked. The video's valid flag is the
    // once-only marker, set here before tracking so a later pass skips it.
    final int visibleItemCount = videoList.getChildCount();
    for(int i = 0; i<visibleItemCount; i++){
      View view = videoList.getChildAt(i);
      RecyclerView.ViewHolder holder = videoList.getChildViewHolder(view);
      if(holder instanceof SearchVideoAdapter.SearchVideoViewHolder){
        UGCVideo itemT = ((SearchVideoAdapter.SearchVideoViewHolder)holder).getVideo();
        if(itemT==null) continue;
        if(!itemT.valid){
          itemT.setValid(true);
          SearchTracker.trackItemShow("video", "", itemT.getVideoID());
        }
      }
    }
  }
}
