/*
 * Hosts the video tabs of the user page: a ViewPager holding the prebuilt UserVideoItemView pages,
 * and a two-tab bottom navigation bar whose selection moves the pager. Tab ids 0 and 1 match the
 * posts and likes tab ids of the item views. The owner supplies pages through setItems, updates
 * counts through updateTabTitles, can swap the tab bar for a single post-count header through
 * setTabsVisible, and calls clearItems to release the pages' event subscriptions.
 */
package com.uc.vmlite.ui.ugc.userinfo.videos;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.TextFormatUtils;
import com.uc.vmlite.widgets.navigation.BottomNavigationLayout;
import com.uc.vmlite.widgets.navigation.OnTabSelectedListener;
import com.uc.vmlite.widgets.navigation.TabItem;

import java.util.List;

/**
 * UserInfo 底端视频区 ViewPager布局类
 */
public class UserVideosView extends FrameLayout {
    private Activity activity; // 父级Activity
    private int currentIndex = 0;
    private ViewPager viewPager; // ViewPager
    private BottomNavigationLayout navLayout; // 导航
    private LinearLayout tabContainer;
    private List<UserVideoItemView> itemViews;
    private TabItem videoTab;
    private TabItem likeTab;

    public UserVideosView(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews();
        initTabs();
    }

    private void initViews() {
        // 子页面
        LayoutInflater.from(this.activity).inflate(R.layout.ugc_userinfo_videos, this, true);
        viewPager = (ViewPager) findViewById(R.id.sl_vp);
        navLayout = (BottomNavigationLayout) findViewById(R.id.sl_tabs);
        tabContainer = (LinearLayout) findViewById(R.id.ll_tab);
    }

    /**
     * 初始化底部导航栏
     */
    private void initTabs() {
        // 视频Tab
        videoTab = new TabItem.TabItemBuilder(activity).setTabId(Integer.valueOf(0)).
                setIcon(R.drawable.userinfo_tab_video_selector)
                .setTextColor(R.color.tab_ugc_author_text_color_selector)
                .build();

        // 点赞Tab
        likeTab = new TabItem.TabItemBuilder(activity)
                .setTabId(Integer.valueOf(1))
                .setIcon(R.drawable.userinfo_tab_like_selector) // 根据选中状态切换图片
                .setTextColor(R.color.tab_ugc_author_text_color_selector)
                .build();
        // 初始化navLayout
        navLayout.builder()
                .addTab(videoTab)
                .addTab(likeTab)
                .setOnTabSelectedListener(new OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(int index, Object tabId) {
                        // Selecting a tab scrolls the pager to the same index with animation;
                        // pager swipes reach only the listener passed to setItems.
                        viewPager.setCurrentItem(index, true);
                    }
                })
                .setSelectedIndex(0)
                .build();
    }

    public void setTabsVisible(boolean visible) {
        // The navigation bar and the post-count header are never visible together: one of them is
        // always shown.
        navLayout.setVisibility(visible ? VISIBLE : GONE);
        tabContainer.setVisibility(visible ? GONE : VISIBLE);
    }

    public void updateTabTitles(int videos_cnt, int likes_cnt) {
        // 更新Tab标题
        String title = TextFormatUtils.formatCount(videos_cnt);
        // The post tab shows the formatted count alone, while the header adds the localized posts
        // label after the same text.
        videoTab.setTitle(TextFormatUtils.formatCount(videos_cnt));
        TextView postView = (TextView) tabContainer.findViewById(R.id.tv_user_post);
        postView.setText(title + " " + activity.getResources().getString(R.string.user_posts));
        likeTab.setTitle(TextFormatUtils.formatCount(likes_cnt));
    }

    public void clearItems() {
        if (itemViews != null && itemViews.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                // Each page unregisters from EventBus; the list and adapter are kept, so the pages
                // stay on screen.
                itemViews.get(i).release();
            }
        }
    }

    public void setItems(List<UserVideoItemView> vs, ViewPager.OnPageChangeListener pageListener) {
        // A null or empty list leaves the current pages and adapter unchanged.
        if (vs == null || vs.size() <= 0) {
            return;
        }
        itemViews = vs;
        UserVideoPagerAdapter adapter = new UserVideoPagerAdapter(itemViews);
        // The offscreen limit equals the page count, so every tab stays attached and keeps
        // receiving events and its scroll state while hidden.
        viewPager.setOffscreenPageLimit(itemViews.size());
        viewPager.setAdapter(adapter);
        // currentIndex starts at 0, so the first page shown is the posts tab.
        viewPager.setCurrentItem(currentIndex);
        // 设置页面滑动监听事件
        viewPager.setOnPageChangeListener(pageListener);
    }


    public void onPause() {
    }

    /**
     * ViewPager 适配器类
     */
    private static class UserVideoPagerAdapter extends PagerAdapter {
        // Views
        private List<UserVideoItemView> items;
        // 构造函数
        public UserVideoPagerAdapter(List<UserVideoItemView> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the caller's own views, added as they are and matched by reference in
            // isViewFromObject.
            container.addView(items.get(position));
            return items.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(items.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    public int getCurrentTabIndex() {
        // The pager's page index equals the selected tab index, because both use the order 0 then
        // 1.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }
}
