/*
 * Actions the topics view asks of its presenter: scroll-idle handling, retry, page requests and
 * the scene.
 */
package com.uc.vmlite.ui.search.hashtag;

import android.support.v7.widget.RecyclerView;

public interface SearchHashTagPresenter
{
    void onScrollIdle(RecyclerView recyclerView);

    void retry();

    void requestPage(int requestType, int nextPage);

    String getScene();
}
