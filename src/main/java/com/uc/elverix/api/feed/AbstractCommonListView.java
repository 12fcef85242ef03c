/*
 * Hosts a paged list inside a RelativeLayout and switches among loading, empty and error overlays
 * as load results arrive. Every child added through addView, whether from XML inflation or an
 * overlay, lands in an inner contentLayout. onFinishInflate then attaches an optional header and
 * that layout directly to this view, wires pull-to-refresh and starts the first load. Subclasses
 * fetch and hold the data through loadData, requestPage, setRefreshData, appendData and
 * isListEmpty. The FeedListCallback methods receive load outcomes and pick an overlay depending on
 * whether the list is still empty.
 */
package com.uc.elverix.api.feed;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uc.elverix.api.pool.EmptyResultException;
import com.uc.elverix.api.pool.NoDataException;
import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.widgets.PullRefreshLayout;

import java.util.List;

public abstract class AbstractCommonListView<T> extends RelativeLayout implements FeedListCallback<T> {

    /**
     * Parent of the list views and of every overlay; it is created in each constructor so that it
     * already exists when XML inflation starts adding children through addView.
     */
    protected RelativeLayout contentLayout;
    /**
     * Found in onFinishInflate among the inflated children and null before that, so the show and
     * hide loading methods must not run earlier.
     */
    protected PullRefreshLayout refreshLayout;
    /**
     * When true, showLoadingView leaves the loading overlay and the refresh spinner alone, but it
     * still hides the error view.
     */
    protected boolean suppressLoading;
    /**
     * Overlays are inflated on first use and reused afterwards; each one sits in contentLayout and
     * is raised with bringChildToFront when shown.
     */
    protected View loadingView;
    protected View emptyView;
    protected View errorView;

    public AbstractCommonListView(Context context) {
        super(context);
        createContentLayout();
    }

    public AbstractCommonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createContentLayout();
    }

    public AbstractCommonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createContentLayout();
    }

    private void createContentLayout() {
        contentLayout = new RelativeLayout(getContext());
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        contentLayout.addView(child, index, params);
    }

    protected void layoutHeaderAndContent(View headerView, View contentView) {
        if (headerView != null) {
            // The cast assumes the header already carries RelativeLayout params, which the
            // super.addView call with explicit params in onFinishInflate provides.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
            params.addRule(ALIGN_PARENT_TOP);
            headerView.setLayoutParams(params);
        }

        if (contentView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            if (headerView != null) {
                // BELOW needs a real id, which is why onFinishInflate gives an id-less header one.
                params.addRule(RelativeLayout.BELOW, headerView.getId());
            }
            contentView.setLayoutParams(params);
        }
    }
    
    protected void setSuppressLoading(boolean suppress) {
        suppressLoading = suppress;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View headerView = getHeader();
        // An id-less header takes its hash code as its id so that the content can be laid out
        // below it.
        if (headerView != null && headerView.getId() == NO_ID) {
            headerView.setId(headerView.hashCode());
        }

        if (headerView != null) {
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            super.addView(headerView, -1, headerParams);
        }

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.addView(contentLayout, -1, contentParams);
        layoutHeaderAndContent(headerView, contentLayout);
        // This lookup works only because contentLayout was attached on the line above; the refresh
        // layout must be one of the XML children, otherwise the next call throws a
        // NullPointerException.
        refreshLayout = (PullRefreshLayout)findViewById(R.id.pullRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for page 1; if requestPage returns false, the spinner is
                // stopped here instead of being left running.
                if (!requestPage(1)) {
                    hideLoadingView();
                }
            }
        });
        errorView = null;
        
        // initiate load
        loadData();
        showLoadingView();
    }

    @Override
    public void onLoadError(Exception exception) {
        // The subclass hook runs before any overlay changes.
        onError(exception);

        hideLoadingView();
        // No-data and empty-result errors show the empty view when the list is empty and only a
        // toast (if visible) when it is not; any other exception is shown as a network error.
        if (exception instanceof NoDataException || exception instanceof EmptyResultException) {
            if (isListEmpty()) {
                showEmptyView();
            } else {
                if (isShown()) {
                    ToastUtils.showShort(BaseApplication.getAppContext().getString(R.string.g_data_empty));
                }
            }
        } else {
            showError(BaseApplication.getAppContext().getString(R.string.g_network_error));
        }
    }

    @Override
    public void onRefreshSuccess(List<T> data) {
        // The data is stored before isListEmpty is checked, so the empty view reflects the list
        // after this page.
        setRefreshData(data);
        hideLoadingView();

        if (isListEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void onLoadMoreSuccess(List<T> data) {
        // Appends the page, then applies the same empty-view check as a refresh.
        appendData(data);
        hideLoadingView();

        if (isListEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    protected void showEmptyView() {
        if (emptyView == null) {
            // The empty view is inflated with this view as the layout-params parent but not
            // attached; the addView call below places it in contentLayout.
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.ugc_video_list_empty, this, false);
            addView(emptyView);
            TextView txtMessage = (TextView)emptyView.findViewById(R.id.tv_message);
            txtMessage.setText(R.string.ugc_author_video_empty);
            // Both the retry text and the image call retryLoad.
            emptyView.findViewById(R.id.tv_retry).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
            emptyView.findViewById(R.id.img_empty).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
        }

        emptyView.setVisibility(VISIBLE);
        // Raised above the list and above any other overlay.
        contentLayout.bringChildToFront(emptyView);
    }
    
    protected void retryLoad() {
        // The loading view shows at once, but page 0 is requested only after 500 ms; if
        // requestPage returns false, the overlay is hidden again.
        showLoadingView();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!requestPage(0)) {
                    hideLoadingView();
                }
            }
        }, 500);
    }
    
    protected void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }
    
    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
    
    protected void showLoadingView() {
        // The full loading overlay is used only for an empty list; when items already exist, the
        // refresh spinner is turned off instead.
        if (!suppressLoading) {
            if (isListEmpty()) {
                if (loadingView == null) {
                    loadingView = LayoutInflater.from(getContext()).inflate(R.layout.default_loading_layout, this, false);
                    addView(loadingView);
                }

                contentLayout.bringChildToFront(loadingView);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }

        // Runs even when loading is suppressed, so every retry clears the error view.
        hideErrorView();
    }
    
    protected void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        
        // Also stops the pull-to-refresh spinner; this needs refreshLayout, so it is valid only
        // after onFinishInflate.
        refreshLayout.setRefreshing(false);
    }

    protected void showError(String message) {
        // message is used only for the toast; the error overlay shows the text from its own
        // layout.
        if (isListEmpty()) {
            if (errorView == null) {
                errorView = LayoutInflater.from(getContext()).inflate(R.layout.default_error_layout, this, false);
                addView(errorView);

                errorView.findViewById(R.id.tv_retry).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryLoad();
                    }
                });
            }

            contentLayout.bringChildToFront(errorView);
            errorView.setVisibility(VISIBLE);
        } else {
            if (isShown()) {
                ToastUtils.showShort(message);
            }
        }
    }

    /**
     * Empty hook for subclasses; onLoadError calls it first.
     */
    protected void onError(Exception exception) {}

    protected abstract void loadData();

    protected abstract void setRefreshData(List<T> data);

    /**
     * page is 1 for pull-to-refresh and 0 for retry; a false return makes the caller hide the
     * loading indicator.
     */
    protected abstract boolean requestPage(int page);

    protected abstract void appendData(List<T> data);

    /**
     * Every overlay decision in this class depends on this result.
     */
    protected abstract boolean isListEmpty();

    /**
     * Override to return a header placed above the list; null lets the content fill the view.
     */
    protected View getHeader() {
        return null;
    }

}
