/*
 * Fills the discover screen's trending-hashtag strip. It creates a DiscoverLabelView and a
 * TrendingLoader, and in onCreateImpl it routes the view's tag clicks back to itself, registers
 * the loader callback and starts the first load. Loaded tags go into the view, and the outcome,
 * success or failure, is passed to the DiscoverView through setAdapter. A tag click is reported to
 * two trackers and then opens that hashtag's page.
 */
package com.uc.vmlite.ui.discover.label;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.base.net.model.HashTagTrending;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.discover.DiscoverView;
import com.uc.vmlite.ui.discover.HashtagTracker;
import com.uc.vmlite.ui.search.SearchReporter;
import com.uc.vmlite.utils.StringUtils;

public class DiscoverLabelPresenter extends LifecyclePresenter implements DiscoverLabelView.OnTagClickListener {
    private DiscoverLabelView labelView;
    private TrendingLoader loader;
    private DiscoverView discoverView;

    public DiscoverLabelPresenter(Context context, DiscoverView discoverView) {
        labelView = new DiscoverLabelView(context);
        loader = new TrendingLoader();
        this.discoverView = discoverView;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        labelView.setTagClickListener(this);
        // The callback is registered here and not in the constructor, so a reload() made before
        // onCreate runs a load whose result reaches no one.
        loader.setCallback(new TrendingLoader.TrendingCallback() {
            @Override
            public void onTrendingLoaded(HashTagTrending tagTrending) {
                // A null result or an empty trendings list counts as failure. In that case the
                // view keeps its previous tags, but setAdapter(false) is still called.
                boolean success = tagTrending != null && !StringUtils.isEmpty(tagTrending.trendings);
                if (success) {
                    labelView.setData(tagTrending);
                }
                discoverView.setAdapter(success);
            }

            @Override
            public void onLoadError(String error) {
                // The offline case and request errors both land here, and the message is ignored.
                discoverView.setAdapter(false);
            }
        });
        loader.loadTrending();
    }

    @Override
    public void onStartImpl() {

    }

    @Override
    public void onStopImpl() {

    }

    @Override
    public void onDestroyImpl() {

    }

    public View getView() {
        return labelView;
    }

    /**
     * Re-runs the same load, and its result flows through the callback set in onCreateImpl. The
     * loader is created in the constructor and is not reassigned in the shown code.
     */
    public void reload() {
        if (loader != null) {
            loader.loadTrending();
        }
    }

    @Override
    public void onTagClicked(int position, String tag) {
        // Null or empty tags are dropped with no tracking or navigation. The tag text is passed as
        // both the hashtag id and the title.
        if (!StringUtils.isEmpty(tag)) {
            SearchReporter.trackHashTagClick(tag);
            HashtagTracker.trackHashtagClick(position, tag);
            NavigationUtils.openHashtag("UGCVideoDiscover", tag, tag, "trending");
        }
    }
}
