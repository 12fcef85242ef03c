/*
 * The topics results tab: a scrolling list of hashtags with a loading footer, an empty view and an
 * error view. Pages are requested from the presenter through requestData. Responses come back
 * through onSuccess and onFailure, which read the request type from the result to decide whether
 * to replace the rows (refresh or retry) or append them (load more). nextPage and loading are
 * shared between these paths. Visible rows are reported once each after scrolling, after a page
 * arrives and when the view becomes ready, and changes in visibility start and stop the presenter.
 */
package com.uc.vmlite.ui.search.hashtag;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.net.model.SearchHashTag;
import com.uc.base.net.model.SearchResult;
import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.ui.search.SearchCallback;
import com.uc.vmlite.ui.search.SearchLifecycle;
import com.uc.vmlite.ui.search.SearchTracker;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;
import com.uc.vmlite.widgets.recyclerview.WrapContentLinearLayoutManager;
import com.uc.vmlite.widgets.recyclerview.decoration.HeaderSpaceDecoration;
import com.elverix.base.log.Logger;

import java.util.List;

public class SearchHashTagView extends FrameLayout implements View.OnClickListener, SearchCallback, SearchLifecycle, SearchHashTagContract, RecyclerViewWithHeaderAndFooter.OnScrollCallback {
    private static final String TAG = "SearchHashTagView";

    /**
     * onSuccess reads the request type back from result.requestTag and compares it with these
     * values, so they must match what the request puts there.
     */
    private static final int REQUEST_TYPE_REFRESH = 0;
    private static final int REQUEST_TYPE_RETRY = 1;
    private static final int REQUEST_TYPE_LOAD_MORE = 3;

    /**
     * This view receives the list's scroll callbacks through OnScrollCallback, and onReachBottom
     * is what triggers load-more.
     */
    private RecyclerViewWithHeaderAndFooter recyclerView;

    private SearchHashTagPresenter presenter;

    /**
     * The spinner inside the footer. Its visibility also acts as a guard, because loadMore refuses
     * to start while it is VISIBLE.
     */
    protected View loadingView;

    protected SearchHashTagAdapter adapter;

    private View emptyView, errorView;

    /**
     * True from requestData until a response arrives. loadMore will not start another request
     * while it is set.
     */
    protected boolean loading;
    /**
     * 1 means the first page. After each success it holds result.nextPage, and 0 means there are
     * no more pages, which stops load-more.
     */
    protected int nextPage = 1;
    protected View loadingMoreView;
    /**
     * Taken from the constructor's context, which must be an Activity. onTabHide sets it to null,
     * and after that responses and row taps are ignored.
     */
    private Activity activity;
    /**
     * While false, visibility changes and detaching do not forward start and stop to the
     * presenter. onPageUnselected clears it and onViewReady sets it again.
     */
    private boolean exposureEnabled = true;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            reportTagExposure();
        }
    };

    public SearchHashTagView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The cast throws if the view is created with a context that is not an Activity.
        activity = (Activity) context;
        initViews();
    }

    public SearchHashTagView(Context context)
    {
        this(context, null);
    }

    public SearchHashTagView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private void initViews()
    {
        inflate(activity, R.layout.search_content_layout, this);

        // The footer is inflated without a parent, so it has no layout params until the
        // MATCH_PARENT/WRAP_CONTENT params are set further down.
        loadingMoreView = LayoutInflater.from(getContext()).inflate(R.layout.loading_more_lottie, null);
        loadingView = loadingMoreView.findViewById(R.id.loading_view);

        // The spinner starts VISIBLE, so loadMore stays blocked until a first response goes
        // through updateLoadingState and hides it.
        loadingView.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.content_rv);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new HeaderSpaceDecoration(
                        DeviceUtils.dpToPx(1f, activity), 0
                )
        );

        recyclerView.setHasFixedSize(true);

        // initViews runs inside the constructor, before setPresenter can be called, so getScene
        // returns "" here.
        adapter = new SearchHashTagAdapter(getScene(), "search_all_refer", this);
        adapter.setOnItemClickListener((v, item, position) -> onTagClick(v, item, position));

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        loadingMoreView.setLayoutParams(params);

        adapter.addFooterView(loadingMoreView);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollCallback(this);
        recyclerView.addOnScrollListener(scrollListener);

        emptyView = findViewById(R.id.empty_view);
        errorView = findViewById(R.id.ll_error_tips);
    }

    private void onTagClick(View v, SearchHashTag item, int position)
    {
        // Taps are ignored for a null item, and all taps are ignored once onTabHide has cleared
        // activity.
        if (activity == null || item == null){
            return;
        }

        SearchTracker.trackItemClick("hashtag", item.getId(), "");
        NavigationUtils.openHashtag("search_all_refer", item.getId(), item.getId(), "search");
    }

    private String getScene()
    {
        return presenter != null ? presenter.getScene() : "";
    }

    @Override
    public void setPresenter(SearchHashTagPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public String getTabTitle()
    {
        return activity.getResources().getString(R.string.search_tab_topics);
    }

    @Override
    public void onTabShow()
    {
        // Showing the tab hides any empty or error view left over from a previous search. The list
        // rows are left as they are.
        Logger.logDebug(TAG, "clear");
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onTabHide()
    {
        if (recyclerView != null) {
            // Hiding the tab stops exposure reporting on scroll and clears activity. From then on,
            // onSuccess, onFailure and onTagClick return early.
            recyclerView.removeOnScrollListener(scrollListener);
        }

        activity = null;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Visibility is forwarded to the presenter as start and stop only while exposure is
        // enabled. The presenter must be a LifecyclePresenter for the cast to work.
        if (exposureEnabled)
        {
            if (visibility == VISIBLE){
                ((LifecyclePresenter) presenter).onStart();
            }else{
                ((LifecyclePresenter) presenter).onStop();
            }
        }
    }

    @Override
    public void onViewReady()
    {
        // The 50 ms delay lets the rows attach before reportTagExposure walks the list's children.
        // Exposure is re-enabled right after the report is posted.
        postDelayed(()->reportTagExposure(), 50);

        exposureEnabled = true;
    }

    @Override
    public void onPageUnselected()
    {
        // Stops onVisibilityChanged and onDetachedFromWindow from starting or stopping the
        // presenter until onViewReady runs.
        exposureEnabled = false;
    }

    @Override
    public SearchCallback getResponseListener()
    {
        return this;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        if (presenter != null && newState == RecyclerView.SCROLL_STATE_IDLE)
        {
            presenter.onScrollIdle(recyclerView);
        }
    }

    @Override
    public void onLoadMore()
    {

    }

    @Override
    public void onScrollUp(RecyclerView recyclerView, int dy)
    {

    }

    @Override
    public void onReachTop()
    {

    }

    @Override
    public void onScrollDown(RecyclerView recyclerView, int dy)
    {

    }

    @Override
    public void onReachBottom()
    {
        Logger.logDebug(TAG, "onScrollToBottom");
        // Reaching the bottom is the only trigger for load-more here, and the empty onLoadMore
        // callback starts nothing.
        loadMore();
    }

    @Override
    public void onClick(View v)
    {

    }

    private void loadMore()
    {
        Logger.logDebug(TAG, "requestLoadMoreData");
        // All three conditions must hold: no request is pending, the spinner is not visible, and
        // the network is connected. For example, a second bottom event while page 2 is still
        // loading is dropped because loading is true.
        if (!loading && loadingView != null && loadingView.getVisibility() != View.VISIBLE && NetworkUtils
                .isConnected())
        {
            requestData(REQUEST_TYPE_LOAD_MORE);
        }
    }

    private void requestData(int type)
    {
        Logger.logDebug(TAG, "requestData");
        // prepareRequest returns false only for a load-more when nextPage is 0. In that case
        // nothing is sent and loading stays false.
        if (!prepareRequest(type))
        {
            return;
        }

        loading = true;
        if (presenter != null){
            // The page sent is whatever prepareRequest left in nextPage: 1 for refresh or retry,
            // otherwise the server's last nextPage.
            presenter.requestPage(type, nextPage);
        }
    }

    /*
     *return true if you need to request the data
     */
    private boolean prepareRequest(int type)
    {
        // Refresh and retry restart from page 1. For load more, a nextPage of 0 hides the footer
        // and cancels the request. Any other value shows the footer and keeps nextPage, for
        // example 2 after a first page answered 2.
        switch (type)
        {
            case REQUEST_TYPE_REFRESH:
                nextPage = 1;
                break;
            case REQUEST_TYPE_RETRY:
                nextPage = 1;
                break;
            case REQUEST_TYPE_LOAD_MORE:
                if (loadingView != null)
                {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (nextPage == 0)
                {
                    if (loadingView != null)
                    {
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                    if (loadingMoreView != null)
                    {
                        loadingMoreView.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
                else
                {
                    if (loadingView != null)
                    {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (loadingMoreView != null)
                    {
                        loadingMoreView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onSuccess(BaseRequest.Result result, String keyword)
    {
        // Responses that arrive after onTabHide has cleared activity are dropped without touching
        // loading or the list.
        if (activity == null)
        {
            return;
        }

        Logger.logDebug(TAG, "onResponseSuccess");

        loading = false;

        // The request type comes back in requestTag, and it decides below whether rows are
        // replaced or appended.
        int type = result.requestTag;

        try
        {
            // If data is not a SearchResult, or is null, this line or the next one throws and
            // control ends in the catch block.
            SearchResult searchResult = (SearchResult) result.data;

            List<SearchHashTag> data = searchResult.hashtags;

            // nextPage is stored before the type branch, so a page that parses but is empty still
            // updates it.
            nextPage = result.nextPage;

            if (type == REQUEST_TYPE_RETRY || type == REQUEST_TYPE_REFRESH)
            {
                // Refresh and retry replace all rows, while load more appends to the rows already
                // shown.
                adapter.setData(data);
            }
            else
            {
                if (data != null)
                {
                    adapter.addData(data);
                }
            }

            // A count of 0 means the page was null or empty. The count feeds updateLoadingState
            // and picks which analytics event is logged.
            int count = data != null ? data.size() : 0;

            updateLoadingState(type, count);

            if (count > 0){
                Analytics.getInstance()
                        .logEvent("search_result_show",
                                "scene", getScene(),
                                "time", System.currentTimeMillis(),
                                "keyword", keyword);

                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);

                // Rows from this page are reported after 50 ms, so they are attached before the
                // list is walked.
                postDelayed(()-> reportTagExposure(), 50);
            }else{
                Analytics.getInstance()
                        .logEvent("search_result_empty",
                                "scene", getScene(),
                                "time", System.currentTimeMillis(),
                                "keyword", keyword);

                // An empty load-more page keeps the rows already shown. An empty refresh or retry
                // clears them and shows the no-result view.
                if (type != REQUEST_TYPE_LOAD_MORE)
                {
                    adapter.clearData();
                    showNoResult();
                }
            }

        }
        catch (Exception e)
        {
            // A response that cannot be read resets the footer as an empty page would. Only a
            // refresh or retry also clears the list.
            updateLoadingState(type, 0);
            if (type != REQUEST_TYPE_LOAD_MORE)
            {
                adapter.clearData();
                showNoResult();
            }
        }
    }

    @Override
    public void onFailure(Exception e, String keyword)
    {
        if (activity == null)
        {
            return;
        }

        Logger.logDebug(TAG, "onResponseFailure");

        // A failed load-more keeps the rows already shown. Other failures clear the list and show
        // the error view.
        if (loading)
        {
            loading = false;
            // Handled like an empty load-more page: both loaders are hidden and the rows stay.
            updateLoadingState(REQUEST_TYPE_LOAD_MORE, 0);
            return;
        }
        loading = false;
        // Reached only when loading is already false at the time of the failure. The list is
        // emptied and the error view with its retry button is shown.
        adapter.clearData();
        showError();
        hideLoading();
    }

    private void hideLoading()
    {
        if (loadingMoreView != null)
        {
            loadingMoreView.setVisibility(View.INVISIBLE);
        }
    }

    private void showError()
    {
        errorView.setVisibility(View.VISIBLE);

        // The retry listener is set again on each showError. A tap asks the presenter to retry, if
        // a presenter is set.
        ViewUtils.setClickListenerById(errorView, R.id.tv_retry, v -> SearchHashTagView.this.onRetryClick(v));
    }

    private void onRetryClick(View v)
    {
        if (presenter != null){
            presenter.retry();
        }
    }

    private void showNoResult()
    {
        showEmptyView(R.string.ugc_search_no_result, R.drawable.icon_no_data);
    }

    private void showEmptyView(int messageRes, int iconRes)
    {
        emptyView.setVisibility(View.VISIBLE);
        ViewUtils.setChildVisibility(emptyView, R.id.tv_retry, View.GONE);
        ((TextView) emptyView.findViewById(R.id.tv_message)).setText(messageRes);
        ((ImageView)emptyView.findViewById(R.id.img_empty)).setImageResource(iconRes);
    }

    protected void updateLoadingState(int type, int loadCount)
    {
        boolean updateAdapter = false;
        // Refresh, retry and load more all end with both loaders invisible. Unknown types only
        // refresh the adapter.
        switch (type)
        {
            case REQUEST_TYPE_RETRY:
            case REQUEST_TYPE_REFRESH:
                updateAdapter = true;
                break;
            case REQUEST_TYPE_LOAD_MORE:
                if (loadingView != null)
                {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                updateAdapter = true;
                break;
            default:
                break;
        }
        if (updateAdapter)
        {
            if (loadCount > 0 || nextPage != 0)
            {
                if (loadingView != null)
                {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                if (loadingMoreView != null)
                {
                    loadingMoreView.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                if (loadingView != null)
                {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                if (loadingMoreView != null)
                {
                    loadingMoreView.setVisibility(View.INVISIBLE);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Leaving the window stops the presenter, unless onPageUnselected has already turned
        // exposure off.
        if (exposureEnabled)
        {
            ((LifecyclePresenter) presenter).onStop();
        }
    }

    private void reportTagExposure()
    {
        // Only rows currently attached to the RecyclerView are visited, so rows scrolled out of
        // view are not reported until they come back.
        int childCount = recyclerView.getChildCount();

        for (int i = 0 ; i < childCount ;i++)
        {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);

            if (viewHolder instanceof SearchHashTagAdapter.SearchHashTagViewHolder){
                SearchHashTag hashTag = ((SearchHashTagAdapter.SearchHashTagViewHolder)viewHolder).getHashTag();

                // hasShow is kept on the tag object, so each tag object is tracked once however
                // often it scrolls back into view.
                if (hashTag != null && !hashTag.hasShow){
                    hashTag.setHasShow(true);

                    SearchTracker.trackItemShow("hashtag", hashTag.getId(), "");
                }
            }
        }
    }
}
