/*
 * Forwards hashtag search requests to a page loader, keyed by the current keyword. search and
 * retry always load tab 0 with request code 1, while requestPage takes its keyword from the
 * keyword provider instead of the stored one. onDestroyImpl hides the tab and releases the view,
 * loader and provider, after which every entry point returns without effect.
 */
package com.uc.vmlite.ui.search.hashtag;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.stat.present.PresentTracker;
import com.uc.vmlite.ui.search.KeywordProvider;
import com.uc.vmlite.utils.StringUtils;

public class HashtagSearchPresenter extends LifecyclePresenter implements SearchHashTagPresenter {
  private SearchHashTagContract view;
  private SearchHashTagModel pageLoader;
  private KeywordProvider keywordProvider;
  private String keyword;

  public HashtagSearchPresenter(
      SearchHashTagContract view,
      SearchHashTagModel request,
      KeywordProvider keywordProvider){
    this.view = view;
    this.pageLoader = request;
    this.keywordProvider = keywordProvider;
  }

  @Override
  public String getScene(){
    return "search_result_all";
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
    pageLoader.cancel();
    pageLoader= null;
    keywordProvider = null;
  }

  /**
   * An empty keyword shows the tab but still goes on to the comparison below. A repeated keyword
   * loads again only when forceRequest is set, and the keyword is stored before the load so retry
   * reuses it.
   */
  public void search(String keyword, boolean forceRequest){
    if(view==null) return;
    if(TextUtils.isEmpty(keyword)){
      view.onTabShow();
    }
    final boolean sameWord = StringUtils.isEqual(keyword, this.keyword);
    if(!sameWord||forceRequest){
      this.keyword = keyword;
      loadPage(0, keyword, 1);
    }
  }

  @Override
  public void requestPage(int tab, int requestCode){
    if(keywordProvider==null) return;
    final String keyword = keywordProvider.getKeyword();
    loadPage(tab, keyword, requestCode);
  }

  @Override
  public void retry(){
    if(StringUtils.isEmpty(keyword)) return;
    loadPage(0, keyword, 1);
  }

  @Override
  public void onScrollIdle(RecyclerView recyclerView){

  }

  public void loadPage(int tab, String keyword, int requestCode){
    if(pageLoader==null) return;
    pageLoader.request(tab, keyword, requestCode);
  }
}
