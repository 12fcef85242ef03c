/*
 * Presents the hashtag search screen. The constructor inflates a SearchView and gives it both the
 * suggestion loader and this presenter, so loads the view starts come back through
 * loadSuggestions. On create it registers the view's pager, starts a trending-tag load whose
 * result fills the view, and subscribes to the suggestion loader. Each suggestion result either
 * replaces the view's list or is appended as the next page. Stop pauses the view and destroy
 * releases it, while exit and cancel requests are passed to a listener or to the view.
 */
package com.uc.vmlite.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.net.model.HashTagTrending;
import com.uc.base.net.model.SearchResult;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.discover.LoadResult;
import com.uc.vmlite.ui.discover.label.TrendingLoader;
import com.uc.vmlite.ui.search.result.SearchResultLoader;

public class SearchHashTagPresenter extends LifecyclePresenter {
    private SearchView searchView;
    /**
     * The view (set in the constructor) and this presenter's observer share this single loader, so
     * loads started from the view arrive in handleSuggestions.
     */
    private SearchResultLoader suggestionModel = new SearchResultLoader();
    private OnExitListener listener;
    private TrendingLoader trendingHelper = new TrendingLoader();

    SearchHashTagPresenter(Context context) {
        searchView = (SearchView) LayoutInflater.from(context).inflate(R.layout.activity_search_hashtag, null);
        searchView.setSugModel(suggestionModel);
        searchView.setPresenter(this);
    }

    @Override
    protected void onStartImpl() {
    }

    public View getView() {
        return searchView;
    }

    @Override
    protected void onStopImpl() {
        if (searchView != null) {
            searchView.onPause();
        }
    }

    @Override
    protected void onDestroyImpl() {
        if (searchView != null) {
            searchView.release();
        }
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        searchView.registerPager();
        // The callback is attached before loadTrending is called so the load has a receiver; a
        // null trending payload leaves the view's tags as they were.
        trendingHelper.setCallback(new TrendingLoader.TrendingCallback() {
            @Override
            public void onTrendingLoaded(HashTagTrending trendingList) {
                if (trendingList != null) {
                    searchView.setTrendingTags(trendingList.trendings);
                }
            }

            @Override
            public void onLoadError(String message) {

            }
        });
        trendingHelper.loadTrending();
        // Observes suggestionModel results, with this presenter passed as the owner.
        observeSuggestions();
    }

    public interface OnExitListener {
        void onExit();
    }

    public void notifyExit() {
        if (listener != null) {
            listener.onExit();
        }
    }

    public void refresh() {
        if (searchView != null) {
            searchView.onCancelClicked();
        }
    }

    public int loadSuggestions(int action) {
        return suggestionModel.loadForAction(action);
    }

    public void setExitListener(OnExitListener listener) {
        this.listener = listener;
    }

    private void observeSuggestions() {
        suggestionModel.observe(this, result -> {
            handleSuggestions(result);
        });

    }

    /**
     * Null results, results with null data and failed results reach nothing in the view. A
     * successful result with refresh set replaces the list; otherwise its hashtags are appended.
     * The data is cast to SearchResult, so the loader must deliver that type.
     */
    private void handleSuggestions(LoadResult result) {
        if (result == null) return;
        if (result.data == null) return;
        if (result.success) {
            if (result.refresh) {
                this.searchView.onRefreshSuccess(((SearchResult) result.data).hashtags);
            } else {
                this.searchView.onLoadMoreSuccess(((SearchResult) result.data).hashtags);
            }
        }
    }
}
