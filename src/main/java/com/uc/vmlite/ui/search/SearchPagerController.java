/*
 * Hosts three search result pages (all, hashtag, video) in a ViewPager with a sliding tab strip,
 * and sends the current keyword to whichever page is showing. Pages and their presenters are built
 * once in the constructor and kept in two parallel lists whose indexes match pager positions. A
 * page change stops the old presenter, starts the new one and runs the search again. Searches are
 * posted to a main-thread handler so that rapid calls collapse into one. Between register and
 * unregister it also listens on the default EventBus for a request to jump to the hashtag page.
 */
package com.uc.vmlite.ui.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.event.SearchEvent;
import com.uc.vmlite.ui.search.adapter.SearchPagerAdapter;
import com.uc.vmlite.ui.search.all.SearchAllPresenter;
import com.uc.vmlite.ui.search.all.SearchAllView;
import com.uc.vmlite.ui.search.hashtag.HashtagSearchPresenter;
import com.uc.vmlite.ui.search.hashtag.SearchHashTagContract;
import com.uc.vmlite.ui.search.hashtag.SearchHashTagRequester;
import com.uc.vmlite.ui.search.hashtag.SearchHashTagView;
import com.uc.vmlite.ui.search.video.SearchVideoPresenterImpl;
import com.uc.vmlite.ui.search.video.SearchVideoView;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.widgets.PagerSlidingTab;

import java.util.ArrayList;
import java.util.List;

import com.elverix.base.log.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchPagerController implements ViewPager.OnPageChangeListener, KeywordProvider, PagerSlidingTab.OnTabClickListener {

    private static final String TAG = SearchView.class.getSimpleName();
    private View rootView;
    private Context context;
    private ViewPager viewPager;
    private PagerSlidingTab tabs;
    private SearchPagerAdapter pagerAdapter;
    private int currentPage = 0;
    /**
     * Page views in pager order: 0 all, 1 hashtag, 2 video. The adapter is built on this same
     * list.
     */
    private List<SearchTab> pages = new ArrayList<>();
    private SearchAllPresenter allPresenter;
    private HashtagSearchPresenter hashTagPresenter;
    private SearchVideoPresenterImpl videoPresenter;
    /**
     * Presenters at the same indexes as pages. onPageSelected indexes both lists by position, so
     * both must be appended in the same order.
     */
    private List<LifecyclePresenter> lifecycles = new ArrayList<>(3);
    private String keyword;
    /**
     * Last values passed to search, read later by doSearch when the posted runnable runs.
     */
    private boolean fromUser;
    /**
     * Set by a tab click and cleared by the next onPageSelected, which uses it to report "click"
     * rather than "slide".
     */
    private boolean tabClicked;
    private final Handler handler;

    public SearchPagerController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        handler = new Handler(Looper.getMainLooper());
        initViews();
        initPages();
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectHashPageMainThread(SearchEvent event) {
        if (viewPager != null) {
            // Index 1 is the hashtag page, added second in initPages.
            viewPager.setCurrentItem(1);
        }
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Every page gets onTabHide once the controller stops listening.
        for (SearchTab tab : pages) {
            tab.onTabHide();
        }
    }

    public void initViews() {
        tabs = (PagerSlidingTab) rootView.findViewById(R.id.search_viewpager_tabs);
        tabs.setDividerColor(0xFFF3F2F2);
        tabs.setDividerWidth(context.getResources().getDimensionPixelSize(R.dimen.general_size_1dp));
        tabs.setDividerPadding(context.getResources().getDimensionPixelSize(R.dimen.general_size_10dp));
        viewPager = (ViewPager) rootView.findViewById(R.id.search_viewpager);
    }

    private void initPages() {

        View view = LayoutInflater.from(context).inflate(R.layout.ugc_layout_search_all, null);
        SearchAllView allView = (SearchAllView) view;
        allPresenter = new SearchAllPresenter(allView);
        allView.setPresenter(allPresenter);
        pages.add(allView);

        SearchHashTagContract hashTagView = new SearchHashTagView(context);
        hashTagPresenter = new HashtagSearchPresenter(hashTagView,
                new SearchHashTagRequester(hashTagView.getResponseListener()), this);
        hashTagView.setPresenter(hashTagPresenter);
        pages.add(hashTagView);

        view = LayoutInflater.from(context).inflate(R.layout.ugc_layout_video, null);
        SearchVideoView videoView = (SearchVideoView) view;
        videoPresenter = new SearchVideoPresenterImpl(videoView);
        videoView.setPresenter(videoPresenter);
        pages.add(videoView);

        // With three pages, a limit of two keeps every page attached whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new SearchPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);

        // The strip starts on currentPage, which is 0 at this point, and reports page changes and
        // tab clicks to this controller.
        tabs.setViewPager(viewPager, currentPage);
        tabs.setOnPageChangeListener(this);
        tabs.setOnTabClickListener(this);

        lifecycles.add(allPresenter);
        lifecycles.add(hashTagPresenter);
        lifecycles.add(videoPresenter);
    }

    @Override
    public String getKeyword() {
        return keyword;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        String source = "slide";
        if (tabClicked) {
            source = "click";
            tabClicked = false;
        }
        if (pagerAdapter != null) {
            SearchTracker.trackItemSlide(pagerAdapter.getPageTitle(position), source);
        }

        // The old page is stopped while currentPage still names it, and then the new page is
        // started. search only posts a runnable, so doSearch runs after currentPage is updated
        // below and sends the kept keyword to the new page with fromUser false. Example: swiping
        // from 0 to 2 stops the all presenter, starts the video presenter, and the video presenter
        // then receives the keyword.
        lifecycles.get(currentPage).onStop();
        ((SearchLifecycle) pages.get(currentPage)).onPageUnselected();
        lifecycles.get(position).onStart();
        ((SearchLifecycle) pages.get(position)).onViewReady();
        search(getKeyword(), false);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabClick(View v, int position) {
        tabClicked = true;

        Log.e(TAG, "onClick: " + position);
    }

    @Override
    public void onTabLongClick(View v, int position) {

    }

    public void setCurrentPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    private Runnable searchRunnable = () -> doSearch();

    /**
     * Stores the keyword and flag, then removes any pending run before posting. Several calls made
     * before the main looper reaches the runnable therefore produce one doSearch that uses the
     * last values.
     */
    void search(String keyword, boolean fromUser) {
        this.keyword = keyword;
        this.fromUser = fromUser;
        if (handler == null) return;
        handler.removeCallbacks(searchRunnable);
        handler.post(searchRunnable);
    }

    private void doSearch() {
        // No search runs for a keyword that StringUtils.isEmpty rejects, so selecting a page
        // before anything was typed sends nothing.
        if (this.context == null || StringUtils.isEmpty(this.keyword)) {
            return;
        }
        String keyword = getKeyword();
        Logger.logDebug(TAG, "search keyWord=" + keyword);
        // currentPage picks the presenter. The all page takes the keyword through setKeyword and
        // the other two through search; any other index does nothing.
        switch (currentPage) {
            case 0:
                if (allPresenter != null) {
                    allPresenter.setKeyword(keyword, fromUser);
                }
                break;
            case 1:
                if (hashTagPresenter != null) {
                    hashTagPresenter.search(keyword, fromUser);
                }
                break;
            case 2:
                if (videoPresenter != null) {
                    videoPresenter.search(keyword, fromUser);
                }
                break;
        }
    }
}
