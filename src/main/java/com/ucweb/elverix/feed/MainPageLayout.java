package com.ucweb.elverix.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.presenter.PresenterHolder;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.download.DownloadTips;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.feed.FeedCallback;
import com.uc.vmlite.feed.FeedListView;
import com.uc.vmlite.feed.follow.FollowListView;
import com.uc.vmlite.language.LanguageListener;
import com.uc.vmlite.language.LanguageManager;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.mv.MvAnalytics;
import com.uc.vmlite.record.MainRecordActivity;
import com.uc.vmlite.red.RedControl;
import com.uc.vmlite.red.core.RedPrefs;
import com.uc.vmlite.redpoint.RedPointLog;
import com.uc.vmlite.ui.search.SearchReporter;
import com.uc.vmlite.ui.search.SearchTracker;
import com.uc.vmlite.ui.ugc.download.DownloadVideoReport;
import com.uc.vmlite.ui.ugc.language.LanguageDialogController;
import com.uc.vmlite.ui.ugc.language.LanguageHelper;
import com.uc.vmlite.ui.ugc.language.LanguageStats;
import com.uc.vmlite.ui.ugc.language.LanguageTracker;
import com.uc.vmlite.ui.ugc.status.whatsapp.MainStatusListView;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.PagerSlidingTab;
import com.uc.vmlite.widgets.RedView;
import com.uc.vmlite.widgets.ScrollableLayout;
import com.uc.elverix.mack.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Home header plus three swipeable pages. The order set in initPages fixes the indices everything
 * else uses: 0 follow, 1 status, 2 feed.
 */
public class MainPageLayout extends ScrollableLayout implements View.OnClickListener, LanguageListener{

    private PagerSlidingTab tabs;
    private ViewPager viewPager;
    private TabAdapter adapter;
    private TextView searchView;
    private RedView redCountView; // 红点
    private View photoMvEntry;
    private View downloadEntry;
    private FollowListView followList;
    private FeedListView feedList;
    private MainStatusListView statusList;
    private ImageView avatarView;
    private FeedPresenter presenter = null;
    private int currentTab = 0;
    private ImageView languageSettingIcon; // 语言
    private TextView languageSettingText;

    private LanguageDialogController languageHelper;
    private View downloadRedDot;
    private View languageRedTip;


    /**
     * pageViews and pageCallbacks are filled in the same order, so one index picks the same page
     * in both. Entries are cast to View, so every holder added must also be a View.
     */
    private List<PresenterHolder> pageViews = new ArrayList<>();
    private List<FeedCallback> pageCallbacks = new ArrayList<>();
    private List<TabItem2> tabInfos = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<String>();
    private List<String> tabNames = new ArrayList<String>();

    public MainPageLayout(Context context) {
        super(context);
    }

    public MainPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The presenter must exist before setupViewPager, because each add*Page call registers its
     * page presenter with it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        presenter = new FeedPresenter(this, this.getContext());
        tabs = (PagerSlidingTab) findViewById(R.id.tabs_home);
        viewPager = (ViewPager) findViewById(R.id.vp_home);
        redCountView = (RedView) findViewById(R.id.drawer_redview_count);
        downloadEntry = findViewById(R.id.btn_download_entry);
        photoMvEntry = findViewById(R.id.btn_photo_mv_entry);
        downloadRedDot = findViewById(R.id.view_download_red_dot);
        languageSettingIcon = (ImageView) findViewById(R.id.iv_language_setting);
        languageSettingText = (TextView) findViewById(R.id.tv_language_setting);
        languageRedTip = findViewById(R.id.language_setting_red_tip);
        searchView = (TextView) findViewById(R.id.tv_search);

        downloadEntry.setOnClickListener(this);
        photoMvEntry.setOnClickListener(this);
        languageSettingIcon.setOnClickListener(this);
        searchView.setOnClickListener(this);
        tabs.setTextSize(DensityUtils.toPx(getContext(), 14.0f));
        tabs.setIndicatorHeight(DensityUtils.toPx(3.0f));
        tabs.setIndicatorColor(0xFFFFD500, DensityUtils.toPx(3.0f));
        tabs.setTabPaddingLeftRight(DensityUtils.toPx(getContext(), 20.0f));
        // A true value hides the tip. It is true when the remote flag is set or when the pref that
        // onClick sets on the first language tap is set.
        final boolean hideLanguageRedTip = AppConfig.getConfigBool("hide_language_red_tips", false) || AppPrefs.isShowRedTips();
        ViewUtils.setVisibility(languageRedTip, hideLanguageRedTip ? GONE : VISIBLE);

        initPhotoMvEntry();
        initAvatar();
        setupViewPager();
        updateLanguageText();
        initSearchHint();
        updateDownloadRedDot();

        // Runs last, and any exception from inflating is caught, so a failure here cannot stop the
        // setup above. A missing stub is skipped.
        safeInflateUploadStub();
    }

    private void initPhotoMvEntry() {
        // The photo MV entry is shown only on API 18 and up.
        final int visibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibility(photoMvEntry, visibility);
    }

    private void initSearchHint() {
        // Remote text wins. A null or empty value falls back to the bundled hint.
        String text = AppConfig.getConfig("home_search_bar_text");
        if (TextUtils.isEmpty(text)) {
            text = this.getContext().getResources().getString(R.string.search_input_hint);
        }
        searchView.setText(text);

    }

    /**
     * Only acts for logged-in users. It reads the badge as a number, reports it and clears the
     * badge.
     */
    public void onDrawerOpened() {
        RedPointLog.info("openDrawer()");
        if (LoginHelper.isLoggedIn()) {
            String text = redCountView.getText().toString();
            int count = 0;
            // The badge can read "99+", which parseInt rejects. In that case the count is rebuilt
            // from the stored IM and notice counts, e.g. 60 + 50 = 110. An empty badge counts as
            // 0.
            try {
                if (!TextUtils.isEmpty(text)) {
                    count = Integer.parseInt(text);
                } else {
                    count = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                count += RedPrefs.getInstance().getInt("sp_im_num");
                count += RedPrefs.getInstance().getInt("sp_notice_num");
            }

            RedControl.clickMainIcon(count);
            redCountView.setRedCount(0);
        }
    }

    public void updateDownloadRedDot() {
        downloadRedDot.setVisibility(DownloadTips.shouldShowTips() ? VISIBLE : GONE);
    }

    /**
     * Picks the starting tab from the saved index, which defaults to 1. When the other-channel
     * flag is set, AB type 2 forces tab 2 and type 3 forces tab 1.
     */
    private void setupViewPager() {
        initPages();
        currentTab = FeedConfig.getInstance().getLastTabIndex();
        if (FeedConfig.getInstance().isOtherChannelExit()) {
            if (FeedConfig.getInstance().isTypeTwo()) {
                currentTab = 2;
            } else if (FeedConfig.getInstance().isTypeThree()) {
                currentTab = 1;
            }
        }
        // An index past the end falls back to 2. For example, a saved 5 with three pages gives 2.
        currentTab = currentTab < pageViews.size() ? currentTab : 2;
        adapter = new TabAdapter(pageViews);
        viewPager.setAdapter(adapter);
        // With three pages the limit is 2, so every page stays attached and none is rebuilt on
        // swipe.
        viewPager.setOffscreenPageLimit(pageViews.size() - 1);
        viewPager.setCurrentItem(currentTab);
        tabs.setupWithViewPager(viewPager, currentTab);
        adjustTabHeight();

        bindTabListeners();

        // Only the starting page's presenter is active, and only that page is visible. The others
        // were added inactive and stay GONE until first selected.
        presenter.addActivePresenter(pageViews.get(currentTab).getPresenter());
        for (int i = 0; i < pageViews.size(); i++) {
            ((View) pageViews.get(i)).setVisibility(i == currentTab ? VISIBLE : GONE);
        }

        reportFirstEnter();
    }

    /**
     * Titles come first. The page order below defines the tab indices.
     */
    private void initPages() {
        initTabTitles();
        addFollowPage();
        addStatusPage();
        addFeedPage();
    }

    private void bindTabListeners() {

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Runs with the new index. The handling of tab 1 also syncs the tab strip without
            // animation.
            @Override
            public void onPageSelected(int position) {
                // Must run before currentTab is overwritten, because it needs the old index to
                // stop that page's presenter.
                switchPage(currentTab, position);
                currentTab = position;
                if (position == 1) {
                    selectTab(position, false);
                }
                // The delayed report uses getCurrentScene at run time, so a second switch within
                // 350 ms reports the later tab.
                postDelayed(() -> report(position), 350);
                if (currentTab == 0 && followList != null) {
                    followList.reportVisibleItems();
                } else if (currentTab == 1 && statusList != null) {
                    statusList.notifyVisible();
                }
                FeedConfig.getInstance().setLastTabIndex(currentTab);
                // The flag is true only while tab 0 is selected. setupViewPager reads it on the
                // next build to override the saved index.
                FeedConfig.getInstance().setOtherChannelExit(currentTab != 2 && currentTab != 1);
                if (statusList != null) {
                    statusList.hideBanner();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            private void report(int position) {
                if (pageViews.get(position) != null) {
                    Analytics.getInstance().logEvent("ugc_video_tab", "tab_name", getCurrentScene());
                }
            }
        });

        tabs.setOnTabClickListener(new TabClickListener());
        // Returns false so the pager still handles the touch. The listener only hides the status
        // banner.
        viewPager.setOnTouchListener((v, event) -> {
            if (statusList != null) {
                statusList.hideBanner();
            }
            return false;
        });
    }

    private void reportFirstEnter() {
        Analytics.getInstance().logEvent("1st_enter_app_tab", "tab_name", getCurTabName());
    }

    /**
     * Returns an empty name when the index has no entry.
     */
    private String getCurTabName() {
        if (currentTab >= 0 && currentTab < tabNames.size()) {
            return tabNames.get(currentTab).toLowerCase();
        }
        return "";
    }

    /**
     * Inflated without a parent, because the adapter adds it to the pager container. The presenter
     * is registered inactive.
     */
    private void addFollowPage() {
        if (followList == null) {
            followList = (FollowListView) inflate(getContext(), R.layout.main_feed_follow, null);
        }
        pageViews.add(followList);
        pageCallbacks.add(followList);
        presenter.addPresenter(followList.getPresenter());
    }

    private void addFeedPage() {
        if (feedList == null) {
            feedList = (FeedListView) inflate(getContext(), R.layout.ugc_video_feed_fragment, null);
        }
        pageViews.add(feedList);
        pageCallbacks.add(feedList);
        presenter.addPresenter(feedList.getPresenter());
    }

    private void addStatusPage() {
        if (statusList == null) {
            statusList = (MainStatusListView) inflate(getContext(), R.layout.main_feed_discover, null);
        }
        pageViews.add(statusList);
        pageCallbacks.add(statusList);
        presenter.addPresenter(statusList.getPresenter());
    }

    /**
     * Does nothing when the tab is unchanged. It makes the target page visible, but it does not
     * hide the previous one.
     */
    private void switchPage(int preTab, int currentTab) {
        if (preTab == currentTab)
            return;
        ((View) pageViews.get(currentTab)).setVisibility(VISIBLE);
        presenter.removePresenter(pageViews.get(preTab).getPresenter());
        presenter.addActivePresenter(pageViews.get(currentTab).getPresenter());
    }

    private void adjustTabHeight() {
        ViewGroup.LayoutParams params = tabs.getLayoutParams();
        params.height = DeviceUtils.dpToPx(40.0f, getContext());
        tabs.setLayoutParams(params);
    }

    /**
     * Indices 0 to 3 map to fixed scene labels. Any other index uses the raw tab name, or null
     * when there is none.
     */
    public String getCurrentScene() {

        String currentScene = null;
        switch (currentTab) {
            case 0:
                currentScene = "UGCVideoFollow";
                break;
            case 1:
                currentScene = "UGCVideoStatus";
                break;
            case 2:
                currentScene = "UGCVideoFeed";
                break;
            case 3:
                currentScene = "trending";
                break;
            default:
                if (currentTab < tabNames.size()) {
                    currentScene = tabNames.get(currentTab);
                }
                break;
        }

        return currentScene;
    }

    /**
     * Same or out-of-range indices are ignored. A real change goes through the pager, which fires
     * the page listener.
     */
    public void setCurrentTab(int tab) {
        if (tab == currentTab) {
            return;
        }

        if (tab >= 0 && tab < pageViews.size()) {
            viewPager.setCurrentItem(tab);
        }
    }

    public void dismissLanguageDialog() {
        if (languageHelper != null) {
            languageHelper.dismiss();
        }
    }

    public void updateAvatar(User user) {
        if (user != null) {
            UserInfoUtils.loadAvatar(user.getAvatar_url(), avatarView);
        }
    }

    public void resetAvatar() {
        avatarView.setImageResource(R.drawable.login_icon);
    }

    /**
     * With smooth false the call is always forwarded. With smooth true it is skipped when position
     * is already current.
     */
    public void selectTab(int position, boolean smooth) {
        if (tabs != null && (!smooth || position != currentTab)) {
            tabs.selectTab(position, smooth);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_download_entry:
                openDownload();
                break;
            case R.id.iv_language_setting:
                ViewUtils.setVisibility(languageRedTip, GONE);
                AppPrefs.setShowRedTips(true);
                showLanguageDialog();
                break;
            case R.id.tv_search:
                openSearch();
                break;
            case R.id.btn_photo_mv_entry:
                LogManager.getInstance().refreshRecordId();
                MvAnalytics.reportEntranceClick("main_page");
                openMvRecord();
                break;
        }
    }

    private void openSearch() {
        NavigationUtils.openSearch();
        SearchReporter.trackSearchBarClick();
        SearchTracker.trackHashtagsShown();
    }


    private void showLanguageDialog() {
        if (languageHelper == null) {
            languageHelper = new LanguageDialogController(this.getContext());
        }
        languageHelper.show();
        LanguageStats.reportEntranceClick();
        LanguageTracker.trackDefaultClick();
    }

    private void updateLanguageText() {
        languageSettingText.setText(LanguageHelper.getCurrentLanguageInitial());
    }

    private void openDownload() {
        NavigationUtils.openMyDownload("home");
        DownloadVideoReport.reportDownloadButtonClick();
    }

    private void openMvRecord() {
        final Context context = getContext();
        if (context != null) {
            context.startActivity(new Intent(context, MainRecordActivity.class));
        }
    }

    /**
     * Only logs. The badge itself is set by showUnreadCount.
     */
    public void refreshMeTabPoint(boolean needShow) {
        RedPointLog.info("MainPageLayout-refreshMainMeTabPoint:" + needShow);
        if (needShow && redCountView.getVisibility() == VISIBLE) {
            RedPointLog.error("refreshMainMeTabPoint-mRedView == VISIBLE return ");
            return;
        }
    }

    // 通知有多少条未读
    public void showUnreadCount(int count) {

        if (redCountView == null) {
            RedPointLog.error("showUnreadCount---mRedView == null");
            return;
        }
        RedPointLog.info("MainPageLayout-showUnreadCount:" + count);
        // Zero or negative hides the badge.
        if (count <= 0) {
            redCountView.setVisibility(GONE);
        } else if (count > 0) {
            redCountView.setVisibility(VISIBLE);
            // Capped text, e.g. 120 shows "99+". This is why onDrawerOpened may fail to
            // parse it.
            String showStringCount = count > 99 ? "99+" : String.valueOf(count);
            redCountView.setRedCount(showStringCount);
        }
    }

    public FeedPresenter getPresenter() {
        return presenter;
    }


    private void initTabTitles() {
        tabTitles.add(getResources().getString(R.string.ugc_me_following));
        tabTitles.add(getResources().getString(R.string.ugc_tab_popular));
        tabTitles.add(getResources().getString(R.string.ugc_tab_show));
        tabNames.add("following");
        tabNames.add("For you");
        tabNames.add("show");
    }


    private void initAvatar() {
        avatarView = (ImageView) findViewById(R.id.login_avatar);
        if (LoginHelper.isLoggedIn()) {
            UserInfoUtils.loadAvatar(LoginHelper.getCurrentUser().getAvatar_url(), avatarView);
        } else {
            avatarView.setImageResource(R.drawable.login_icon);
        }
        avatarView.setOnClickListener(view -> onAvatarClick(view));
    }

    private void onAvatarClick(View view) {
        presenter.onClick(avatarView);
        if (statusList != null) {
            statusList.hideBanner();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LanguageManager.getInstance().addListener(this);
    }

    /**
     * Reports the tab being left under its English name.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FeedConfig.getInstance().reportLeaveTab(getCurTabName());
    }

    /**
     * Only titles are rebuilt. tabNames stay fixed for analytics.
     */
    @Override
    public void onLanguageChanged() {
        updateLanguageText();
        tabTitles.clear();
        initTabTitles();
        // Posted, so the tab strip refresh runs on the view's message queue.
        post(() -> refreshTabs());
    }

    private void refreshTabs() {
        tabs.refresh();
    }

    /**
     * Forwards tab taps to the tapped page and to the presenter. Positions without a page are
     * ignored.
     */
    private class TabClickListener implements PagerSlidingTab.OnTabClickListener {
        @Override
        public void onTabClick(View view, int position) {
            if (position >= pageCallbacks.size()) {
                return;
            }
            // The first argument is true when the tapped tab is already selected.
            pageCallbacks.get(position).onResult(position == currentTab, position);
            presenter.onResult(position == currentTab, position);
        }

        @Override
        public void onTabDoubleClick(View view, int position) {
            if (position >= pageCallbacks.size()) {
                return;
            }
            pageCallbacks.get(position).onFinished();
            presenter.onFinished();
            Analytics.getInstance().logEvent("ugc_video", "action", "tab_double_click", "pos", position);
        }
    }

    /**
     * Serves the page list by position. Each page view is added to and removed from the pager
     * container directly.
     */
    private class TabAdapter extends PagerAdapter implements PagerSlidingTab.TabProvider {
        private List<PresenterHolder> items;

        public TabAdapter(List<PresenterHolder> items) {
            // Keeps the same list object as pageViews, not a copy.
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getPageIconResId(int item) {
            return -1;
        }

        @Override
        public PagerSlidingTab.TabStyle getTabStyle() {
            return PagerSlidingTab.TabStyle.POINT_TEXT;
        }

        @Override
        public String getTabTitle(int position) {
            // Positions without a title show an empty label.
            if (position >= tabTitles.size()) {
                return "";
            }
            return tabTitles.get(position);
        }

        @Override
        public TabItem2 getTabItem(int position) {
            if (position >= 0 && position < tabInfos.size()) {
                return tabInfos.get(position);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) this.items.get(position));
            return this.items.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < this.items.size()) {
                container.removeView((View) this.items.get(position));
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void safeInflateUploadStub() {
        try {
            inflateUploadStub();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void inflateUploadStub() {
        ViewStub stub = (ViewStub) findViewById(R.id.ugc_uploading_layout);
        if (stub != null) {
            stub.inflate();
        }
    }
}
