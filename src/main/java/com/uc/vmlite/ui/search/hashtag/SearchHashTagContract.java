/*
 * Contract for the topics tab: the tab accepts a presenter and supplies the callback that receives
 * search responses.
 */
package com.uc.vmlite.ui.search.hashtag;

import com.uc.vmlite.ui.search.SearchCallback;
import com.uc.vmlite.ui.search.SearchTab;

/**
 * 定义搜索结果页签类型需要实现的方法
 * */
public interface SearchHashTagContract extends SearchTab
{
    void setPresenter(SearchHashTagPresenter presenter);
    SearchCallback getResponseListener();
}
