/*
 * Drives the search screen: a header with the input box, a history-and-trending panel, a
 * suggestion list and a results pager. Typing requests hashtag suggestions through the injected
 * SearchResultLoader and shows them in the list via SearchHashTagAdapter. Every kind of submit
 * (keyboard, header button, suggestion, history tag or retry) funnels into searchWithSource, which
 * records history and hands the keyword to SearchPagerController. Clearing the text returns to the
 * history panel. Suggestions need setSugModel, while paging and exit go through the presenter
 * given to setPresenter, and release saves history and detaches listeners.
 */
package com.uc.vmlite.ui.search;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.base.presenter.PresenterCallbacks;
import com.uc.base.net.model.SearchHashTag;
import com.uc.elverix.api.feed.AbstractCommonListView;
import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.search.adapter.SearchHashTagAdapter;
import com.uc.vmlite.ui.search.adapter.SearchHistoryAdapter;
import com.uc.vmlite.ui.search.adapter.TrendingHashTagAdapter;
import com.uc.vmlite.ui.search.result.SearchResultLoader;
import com.uc.vmlite.utils.KeyboardUtils;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.TextFormatUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.flexbox.TagFlowLayout;

import java.util.List;

public class SearchView extends AbstractCommonListView<SearchHashTag> implements TextWatcher, TextView.OnEditorActionListener {

    public void setPresenter(SearchHashTagPresenter presenter) {
        this.presenter = presenter;
    }

    private SearchHashTagPresenter presenter;

    public SearchView(Context context) {
        this(context, null);
    }
    
    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context;
    }

    /**
     * Looks up child views, creates the pager controller, binds the tag listeners and shows saved
     * history before wiring up the suggestion list. Pull-to-refresh is disabled, and the feed pool
     * pulls further pages through requestNextPage.
     */
    @Override
    protected void loadData() {
        recyclerView = findViewById(R.id.rv_ugc_videos);
        
        historyView = findViewById(R.id.search_history_trending_root);
        
        contentView = findViewById(R.id.search_viewpager_content);
        viewPagerController = new SearchPagerController(getContext(), contentView);
        
        tagFlowLayout = findViewById(R.id.search_history_tag_layout);
        gridView = findViewById(R.id.search_trending_tag_layout);
        bindTagClickListeners();
        
        refreshHistory();
        
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setPullRefresh(false);
        // Loading stays suppressed until searchKeyword turns it off just before showing the
        // loading view.
        setSuppressLoading(true);

        SimpleFeedPool feedPool = new SimpleFeedPool.Builder()
                .setPoolName("search-feed-pool")
                .setPreloadEnabled(true)
                .setDebugEnabled(false)
                .setDataSource(() -> requestNextPage())
                .build(SearchHashTag.class);
        hashTagAdapter = new SearchHashTagAdapter(feedPool);
        hashTagAdapter.setOnItemClickListener((int pos, SearchHashTag item) -> {
            onSuggestionClick(pos, item);
        });
        recyclerView.setAdapter(hashTagAdapter);
    }
    
    /**
     * Data source for the feed pool; it returns whatever presenter.loadSuggestions(2) returns.
     */
    private int requestNextPage() {
        return presenter.loadSuggestions(2);
    }
    
    /**
     * The suggestion's id becomes the input text. ignoreTextChange stays true through
     * submitSearch, so setText neither requests new suggestions nor re-shows the suggestion list;
     * the cursor then moves to the end.
     */
    private void onSuggestionClick(int pos, SearchHashTag item) {
        String input = item.id;
        ignoreTextChange = true;
        searchInput.setText(input);
        submitSearch("sug_search");
        ignoreTextChange = false;
        searchInput.setSelection(input.length());
    }

    /**
     * Builds the header: the input box with its hint and listeners, the clear, search and back
     * buttons, all wrapped in a vertical LinearLayout. Focus is requested immediately, and the
     * keyboard is shown 300 ms later.
     */
    @Override
    protected View getHeader() {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.activity_search_header_view,  null);

        searchInput=  header.findViewById(R.id.etSearch);
        updateHint();
        clearInput = header.findViewById(R.id.search_clear);
        searchView = header.findViewById(R.id.search_result);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.postDelayed(() -> {
            showKeyboard();
        }, 300);
        focusSearchInput();
        
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewUtils.setClickListenerById(header, R.id.search_back,(v) -> {
            onBackClick(v);
        });
        ViewUtils.setClickListenerById(header, R.id.search_result,(v) -> {
            onTopSearchClick(v);
        });
        ViewUtils.setClickListenerById(header, R.id.search_clear,(v) -> {
            onClearTextClick(v);
        });
        return root;
    }
    
    private void showKeyboard() {
        KeyboardUtils.showKeyboard(searchInput, getContext());
    }
    
    private void onBackClick(View v) {
        onCancelClicked();
    }
    private void onTopSearchClick(View v) {
        submitSearch("top_search");
    }
    
    private void onClearTextClick(View v) {
        resetSearch();
    }
    private void bindTagClickListeners() {
        tagFlowLayout.setOnTagClickListener((ViewGroup parent, View view, Object o, int position)->{
            onHistoryTagClick(parent, view, o, position);
        });
        gridView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->{
            onTrendingItemClick(parent, view, position, id);
        });
    }
    /**
     * Reads the word from the shared history list by the tapped index, so the adapter must show
     * that list in the same order. Sets the text with change handling off, places the cursor at
     * the end but at most at 50 (a 60-character word gets selection 50), then searches with source
     * "trending_topics_search".
     */
    private void onHistoryTagClick(ViewGroup parent, View view, Object o, int position) {
        List<String> history = SearchHistory.getInstance().getHistory();
        if(!StringUtils.isEmpty(history)){
            String word = history.get(position);
            if (!TextUtils.isEmpty(word)) {
                SearchTracker.trackQueryClick(word, position);
                ignoreTextChange = true;
                searchInput.setText(word);
                ignoreTextChange = false;
                int len = word.length() < 50 ? word.length():50;
                searchInput.setSelection(len);
                hideKeyboard();
                searchWithSource("trending_topics_search");
            }
        }
    }
    
    /**
     * A trending tap opens the hashtag page instead of searching; the name comes from the list set
     * by setTrendingTags.
     */
    private void onTrendingItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!StringUtils.isEmpty(trendings) && !StringUtils.isEmpty(trendings.get(position))){
            String hashtagName = trendings.get(position);
            SearchReporter.trackSearchHashTagClick(hashtagName);
            SearchTracker.trackHashtagClick(hashtagName, position);
            NavigationUtils.openHashtag("search_trending_hashtag", hashtagName, hashtagName, "search_trending");
        }
    }

    /**
     * Rebuilds the history adapter from the current list on every call. The section is hidden when
     * the list is empty, and the adapter's callback can hide it as well.
     */
    private void refreshHistory() {
        List<String> historyWords = SearchHistory.getInstance().getHistory();
        if(!StringUtils.isEmpty(historyWords)){
            ViewUtils.setChildVisibility(historyView, R.id.search_history_layout, View.VISIBLE);
            SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter(getContext(), historyWords, ()->hideHistory());
            tagFlowLayout.setAdapter(historyAdapter);
        }else{
            ViewUtils.setChildVisibility(historyView, R.id.search_history_layout, View.GONE);
        }
    }
    
    private void hideHistory() {
        ViewUtils.setChildVisibility(historyView, R.id.search_history_layout, View.GONE);
        
    }
    
    /**
     * Common end of every search path; blank or whitespace-only input is ignored. Otherwise it
     * logs the query with its source, adds it to history, hides the history panel and the
     * suggestion list (which also clears its data) and shows the results pager for the keyword.
     */
    private void searchWithSource(String source) {
        String key = searchInput.getEditableText().toString().trim();

        if (StringUtils.isEmpty(key)) {
            return;
        }
        SearchTracker.trackTopicSearch(key, source);
        SearchHistory.getInstance().addHistory(key);
        ViewUtils.setVisibility(historyView, View.GONE);
        setListViewVisibility(View.GONE);
        ViewUtils.setVisibility(contentView, View.VISIBLE);
        viewPagerController.search(key, true);
    }
    
    private void focusSearchInput() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
     }
    
    /**
     * Requires a suggestion loader, non-empty text, a network connection and text that passes
     * TextFormatUtils.isValidText; otherwise nothing is requested. The adapter gets the keyword
     * before the load starts, and loading is unsuppressed so the loading view can appear.
     */
    private void searchKeyword(String key) {
        if (sugModel == null) {
            return;
        }
        if (!StringUtils.isEmpty(key) && NetworkUtils.isConnected()) {
            if (TextFormatUtils.isValidText(key)) {
                hashTagAdapter.setKeyword(key);
                SearchReporter.trackSearchInput(key);
                setSuppressLoading(false);
                showLoadingView();
                sugModel.setKeyword(key);
                sugModel.loadForAction(0);
            }
        }
    }
    
    /**
     * A refresh replaces the list contents, whereas appendData below adds to them.
     */
    @Override
    protected void setRefreshData(List<SearchHashTag> data) {
        hashTagAdapter.reset();
        hashTagAdapter.appendData(data);
    }
    
    @Override
    protected void appendData(List<SearchHashTag> data) {
        hashTagAdapter.appendData(data);
    }
    
    /**
     * Hiding the list also resets its adapter, so stale suggestions never reappear when the list
     * is shown again.
     */
    public void setListViewVisibility(int visibility) {
        if(visibility == View.GONE) {
            hashTagAdapter.reset();
        }

        ViewUtils.setVisibility(recyclerView, visibility);
    }
    /**
     * Reports GONE until loadData has found the list.
     */
    public int getListViewVisibility() {
        return recyclerView != null? recyclerView.getVisibility():View.GONE;
    }

    /**
     * The empty view is inflated and added once, then reused; on every call its retry button is
     * hidden and a no-result event is logged.
     */
    @Override
    protected void showEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.ugc_video_list_empty, this, false);
            addView(emptyView);
            ((com.uc.vmlite.language.widget.TextView)emptyView.findViewById(R.id.tv_message)).setText(R.string.g_data_empty);
        }
        SearchReporter.trackNoResult();
        ViewUtils.setChildVisibility(emptyView, R.id.tv_retry, View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.bringChildToFront(emptyView);
    }

    /**
     * With no suggestions loaded, shows a lazily created error view whose retry reruns the current
     * search. With some suggestions loaded, it only toasts the message, and only when this view is
     * on screen.
     */
    @Override
    protected void showError(String message) {
        if (isListEmpty()) {
            if (errorView == null) {
                errorView = LayoutInflater.from(getContext()).inflate(R.layout.default_error_layout, this, false);
                addView(errorView);
                errorView.findViewById(R.id.tv_retry).setOnClickListener((View v)-> {
                    onRetryClick(v);
                });
            }
            contentLayout.bringChildToFront(errorView);
            errorView.setVisibility(View.VISIBLE);
        } else if (isShown()) {
            ToastUtils.showShort(message);
        }
    }
    
    private void onRetryClick(View v) {
        searchWithSource("network_retry_search");
    }
    
    @Override
    protected boolean isListEmpty() {
        return this.hashTagAdapter.getDataCount() <= 0;
    }

    /**
     * Returns false; the feed pool built in loadData has its own data source.
     */
    @Override
    protected boolean requestPage(int pageIndex) {
        return false;
    }
    
    /**
     * Only the keyboard's search action is consumed; other actions fall through to default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch("keybord_search");
            return true;
        }
        return false;
    }
    
    public void registerPager() {
        if (viewPagerController != null) {
            viewPagerController.register();
        }
    }
    
    public void onPause() {
        hideKeyboard();
    }
    
    /**
     * Saves history to preferences and removes the text watcher and pager registration.
     * searchInput and viewPagerController must already exist, so call this only after getHeader
     * and loadData have run.
     */
    public void release() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        SearchHistory.getInstance().saveHistory();
        searchInput.removeTextChangedListener(this);
        viewPagerController.unregister();
        hideKeyboard();
    }
    
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Empty text restores the history panel and dims the search button. Non-empty text lights the
     * button and hides history. Unless the change is programmatic or remote config "search_sug" is
     * 1, it also hides the results pager, shows the suggestion list and requests suggestions.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            refreshHistory();
            clearInput.setVisibility(View.INVISIBLE);
            ViewUtils.setVisibility(errorView, View.GONE);
            ViewUtils.setVisibility(emptyView, View.GONE);
            searchView.setAlpha(0.5f);
            setListViewVisibility(View.GONE);
            ViewUtils.setVisibility(historyView, View.VISIBLE);
        } else {
            if (!ignoreTextChange && AppConfig.getConfigInt("search_sug") != 1) {
                ViewUtils.setVisibility(contentView, View.GONE);
                setListViewVisibility(View.VISIBLE);
                searchKeyword(s.toString());
            }
            ViewUtils.setVisibility(clearInput, View.VISIBLE);
            searchView.setAlpha(1.0f);
            ViewUtils.setVisibility(historyView, View.GONE);
        }
    }
    /**
     * Remote config text wins; the string resource is used when that text is empty or absent.
     */
    private void updateHint() {
        String hint = AppConfig.getConfig("home_search_bar_text");
        if (TextUtils.isEmpty(hint)) {
            hint = getContext().getResources().getString(R.string.search_input_hint);
        }
        searchInput.setHint(hint);
    }

    public void setSugModel(SearchResultLoader sugModel) {
        this.sugModel = sugModel;
    }

    /**
     * An empty list hides the trending section; a non-empty one sets a new adapter without
     * changing the section's visibility.
     */
    public void setTrendingTags(List<String> data) {
        trendings = data;
        if(StringUtils.isEmpty(data)) {
            ViewUtils.setChildVisibility(historyView, R.id.search_trending_layout, View.GONE);
        } else {
            TrendingHashTagAdapter adapter = new TrendingHashTagAdapter(getContext(), data);
            gridView.setAdapter(adapter);
        }
    }
    
    @Override
    public PresenterCallbacks getPresenter() {
        return null;
    }
    
    /**
     * Selects pager page 0 after starting the search.
     */
    private void submitSearch(String source) {
        hideKeyboard();
        searchWithSource(source);
        if (viewPagerController != null) {
            viewPagerController.setCurrentPage(0);
        }
    }
    
    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(searchInput, appContext);
    }
    
    /**
     * Back from the header returns to the history panel if suggestions or results are showing;
     * otherwise it asks the presenter to exit.
     */
    public void onCancelClicked() {
        if (getListViewVisibility() == View.VISIBLE || contentView.getVisibility() == View.VISIBLE) {
            resetSearch();
        } else if(presenter != null) {
            presenter.notifyExit();
        }
    }
    
    /**
     * Clearing the text also fires onTextChanged with empty text, which refreshes the history
     * panel.
     */
    private void resetSearch() {
        searchInput.getEditableText().clear();
        setListViewVisibility(View.GONE);
        ViewUtils.setVisibility(contentView, View.GONE);
        ViewUtils.setVisibility(historyView, View.VISIBLE);
        hideKeyboard();
    }

    /**
     * Results are applied only when they are non-empty and the suggestion list is still visible,
     * so a response arriving after the list was hidden is dropped. The loading view is hidden in
     * every case.
     */
    @Override
    public void onRefreshSuccess(List<SearchHashTag> req) {
        if (!StringUtils.isEmpty(req) && getListViewVisibility() == View.VISIBLE) {
            setRefreshData(req);
        }
        hideLoadingView();
    }
    
    private ImageView clearInput;
    private EditText searchInput;
    private TextView searchView;
    /**
     * True while the view sets the input text itself, so onTextChanged skips the suggestion
     * lookup.
     */
    private boolean ignoreTextChange;
    private View historyView;
    private View contentView;
    /**
     * Hashtag names backing the trending grid, indexed by grid position.
     */
    private List<String> trendings;
    private GridView gridView;
    private TagFlowLayout tagFlowLayout;
    /**
     * The constructor's context, used when hiding the keyboard.
     */
    private Context appContext;

    private SearchPagerController viewPagerController;
    private SearchHashTagAdapter hashTagAdapter;
    private SearchResultLoader sugModel;
    private RecyclerView recyclerView;
}
