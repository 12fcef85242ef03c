/*
 * The constructor inflates the three views, hands them to the MultiStatusView, and wraps the empty
 * and error views in holders whose child views the setters below change. The show methods forward
 * to the MultiStatusView, which decides which view is visible.
 */
package com.uc.vmlite.widgets;

import android.view.LayoutInflater;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.widgets.statelayout.holders.EmptyStateHolder;
import com.uc.vmlite.widgets.statelayout.holders.ErrorStateHolder;

/**
 * Fills a MultiStatusView with the app's loading, empty and error views, and sets their texts,
 * icons and retry action.
 */
public class MultiStatusController {

    private final MultiStatusView statusView;
    private final EmptyStateHolder emptyHolder;
    private final ErrorStateHolder errorHolder;

    public MultiStatusController(MultiStatusView statusView) {
        this.statusView = statusView;
        LayoutInflater inflater = LayoutInflater.from(statusView.getContext());
        // Inflated against the status view with attachToRoot false, so their layout params come
        // from it while the MultiStatusView setters decide where they are added.
        View loadingView = inflater.inflate(R.layout.default_loading_layout, statusView, false);
        View emptyView = inflater.inflate(R.layout.ugc_video_list_empty, statusView, false);
        View errorView = inflater.inflate(R.layout.default_error_layout, statusView, false);
        statusView.setLoadingView(loadingView);
        statusView.setEmptyView(emptyView);
        statusView.setErrorView(errorView);
        emptyHolder = new EmptyStateHolder(emptyView);
        errorHolder = new ErrorStateHolder(errorView);
    }

    /**
     * Each setter changes views built in the constructor, so it can be called before or after the
     * state is shown.
     */
    public void setEmptyText(int textRes) {
        emptyHolder.messageView.setText(textRes);
    }

    public void setEmptyIcon(int drawableRes) {
        emptyHolder.imageView.setImageResource(drawableRes);
    }

    public void setErrorText(int textRes) {
        errorHolder.messageView.setText(textRes);
    }

    public void setErrorIcon(int drawableRes) {
        errorHolder.errorImageView.setImageResource(drawableRes);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        // Only the error view carries a retry action; a new listener replaces any set before.
        errorHolder.retryView.setOnClickListener(listener);
    }

    public void showLoading() {
        statusView.showLoading();
    }

    public void showEmpty() {
        statusView.showEmpty();
    }

    public void showContent() {
        statusView.showContent();
    }
}
