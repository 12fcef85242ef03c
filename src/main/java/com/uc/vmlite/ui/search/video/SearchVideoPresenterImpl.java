/*
 * Drives the video search tab. It owns a VideoFeedSource and observes its results through a
 * lifecycle owner started in the constructor, turning each result into a refresh, an append or an
 * empty list on the view. search and loadPage start requests on the source, and a video click
 * opens the detail route with a data source over the view's adapter. After onDestroyImpl the view
 * is null, so results arriving later are dropped.
 */
package com.uc.vmlite.ui.search.video;

import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.stat.present.PresentTracker;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.discover.LoadResult;
import com.uc.vmlite.ui.search.SearchTracker;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.FeedDataSource;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageChangeListener;
import com.uc.vmlite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoPresenterImpl extends LifecyclePresenter implements SearchVideoPresenter {
  private SearchVideoView view;
  private VideoFeedSource dataSource;
  private VideoLifecycleOwner lifecycleHolder;
  /**
   * Keeps the list in step with the detail screen: when the detail page changes, the list scrolls
   * so the current item sits at the top.
   */
  private PageChangeListener pageListener = new PageChangeListener() {
    @Override
    public void onPageChanged(int last, int current){
      view.scrollToPosition(current);
    }
  };
  private String keyword;

  public SearchVideoPresenterImpl(SearchVideoView videoView){
    this.view = videoView;
    dataSource = new VideoFeedSource();
    lifecycleHolder = new VideoLifecycleOwner();
    observeResults();
  }

  private void observeResults(){
    lifecycleHolder.start();
    dataSource.observe(lifecycleHolder.getLifecycleOwner(),
            result -> onResultsChanged(result));
  }

  /**
   * A null result or a failure shows an empty list as a refresh; a success without data changes
   * nothing.
   */
  private void onResultsChanged(LoadResult<List<UGCVideo>> result){
    if(view==null) return;
    if(result==null){
      showEmptyState();
    }else if(result.success){
      if(result.data==null) return;
      if(result.refresh){
        view.onRefreshSuccess(result.data);
      }else{
        view.onLoadMoreSuccess(result.data);
      }
    }else{
      showEmptyState();
    }
  }

  @Override
  public void onCreateImpl(Bundle savedState){

  }

  @Override
  public void onStartImpl(){
    PresentTracker.getInstance().addPresent("SearchAllPagerPresenter");
  }

  @Override
  public void onStopImpl(){
    PresentTracker.getInstance().removePresent("SearchAllPagerPresenter");

  }

  @Override
  public void onDestroyImpl(){
    view.onTabHide();
    view = null;
  }

  public void search(String keyword, boolean forceRequest){
    final boolean sameWord = StringUtils.isEqual(keyword, this.keyword);
    if(!sameWord||forceRequest){
      dataSource.setKeyword(keyword);
      // A return of 1 means a request is already running. The keyword is then not stored, so
      // repeating the same word later still loads, even though the source already holds the new
      // keyword.
      if(dataSource.loadFeed(0, "search_video")!=1){
        this.keyword = keyword;
      }
    }
  }

  @Override
  public int loadPage(int loadMode){
    return dataSource.loadFeed(loadMode, "search_video");
  }

  private void showEmptyState(){
    ArrayList<UGCVideo> emptyData = new ArrayList<>();
    view.onRefreshSuccess(emptyData);
  }

  @Override
  public void onVideoClicked(int itemPosition, UGCVideo video){
    if(video==null) return;
    SearchTracker.trackItemClick("video", "", video.getVideoID());
    FeedDataSource dataSource = new FeedDataSource(view.getAdapter(), itemPosition);
    RouteParams params = RouteParams.create().put("data_source", dataSource).put("page_listener", pageListener);
    Router.findRoute("/VideoDetail")
            .withParams(params)
            .withString("refer", "UGCStatusHashTag")
            .build()
            .navigate();
  }
}
