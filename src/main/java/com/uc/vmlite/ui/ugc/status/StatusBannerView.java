/*
 * Builds a status banner with three tab labels, a pager whose three pages are the views of three
 * child presenters, and a spinning refresh icon. Tab clicks go through setCurrentTab, which
 * restyles the labels and moves the pager. The page change listener then starts the status load, a
 * stats report and the one-time script load for pages 1 and 2. The presenters are created and
 * given onCreate in the constructor, then started, stopped and destroyed by the owning page
 * through setActive and resetAll, while the pageViews and tabTitles lists are filled once and read
 * by the adapter by page index.
 */
package com.uc.vmlite.ui.ugc.status;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.animation.SimpleAnimatorListener;
import com.uc.vmlite.ui.ugc.status.facebook.FbStatusPresenter;
import com.uc.vmlite.ui.ugc.status.facebook.FbStatusStats;
import com.uc.vmlite.ui.ugc.status.facebook.FbStatusView;
import com.uc.vmlite.ui.ugc.status.instagram.InsStatusView;
import com.uc.vmlite.ui.ugc.status.instagram.StatusPresenter;
import com.uc.vmlite.ui.ugc.status.instagram.StatusStats;
import com.uc.vmlite.ui.ugc.status.whatsapp.WaStatusFloatPresenter;
import com.uc.vmlite.ui.ugc.status.whatsapp.WaStatusView;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppStatusStats;
import com.uc.vmlite.ui.ugc.widget.ViewPagerSlide;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.widgets.PagerSlidingTab;
import com.ucweb.elverix.feed.TabItem2;

import java.util.ArrayList;
import java.util.List;

public class StatusBannerView extends FrameLayout implements View.OnClickListener {

    private Context context;

    private View bannerLayout;

    /**
     * Labels for pages 0, 1 and 2; the selected one gets the circle background, red text and fake
     * bold, the others gray background, black text and normal weight.
     */
    private TextView whatsAppTab;
    private TextView facebookTab;
    private TextView instagramTab;

    private ViewPagerSlide viewPager;
    private ImageView refreshIcon;
    /**
     * Also acts as the guard against repeated refresh clicks: while it is running, a refresh click
     * only dismisses the guide.
     */
    private ObjectAnimator refreshAnimator;

    /**
     * Presenters for pages 0, 1 and 2 in that order; their views are added to pageViews at the
     * same indices, so the page numbers in onPageSelected and onClick pick the matching presenter.
     */
    private WaStatusFloatPresenter whatsAppView;
    private FbStatusPresenter facebookView;
    private StatusPresenter instagramView;

    /**
     * The adapter holds this same list, not a copy, so its order here is the page order.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * String resource ids indexed by page position, returned through the adapter's
     * getPageTitleResId.
     */
    private List<Integer> tabTitles = new ArrayList<>();

    /**
     * Page 0 has no branch, so selecting it loads nothing; pages 1 and 2 both call
     * StatusScripts.loadScripts, which returns early after its first call.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 1) {
                facebookView.checkStatusLoad();

                FbStatusStats.reportTabShow();
                StatusScripts.loadScripts();
            } else if (position == 2) {
                instagramView.checkStatusLoad();

                StatusStats.logStatusOpened();
                StatusScripts.loadScripts();
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public StatusBannerView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Views are looked up only after the layout is inflated into this frame, and all three
     * presenter views go into pageViews before the adapter is attached, so the pager sees three
     * pages.
     */
    private void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_status_banner, this);
        setBackgroundColor(Color.WHITE);

        whatsAppTab = findViewById(R.id.tvTabWhatsApp);
        facebookTab = findViewById(R.id.tvTabFacebook);
        instagramTab = findViewById(R.id.tvTabInstagram);
        // Page 0 starts selected, so its label is bolded directly to match setCurrentItem(0) below
        // without running setCurrentTab and its refresh.
        whatsAppTab.getPaint().setFakeBoldText(true);

        whatsAppTab.setOnClickListener(this);
        facebookTab.setOnClickListener(this);
        instagramTab.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);

        tabTitles.add(R.string.share_whatsapp);
        tabTitles.add(R.string.share_facebook);
        tabTitles.add(R.string.instagram);

        bannerLayout = findViewById(R.id.rlBanner);
        bannerLayout.setOnClickListener(this);

        whatsAppView = new WaStatusFloatPresenter(context, new WaStatusView(context));
        facebookView = new FbStatusPresenter(context, new FbStatusView(context));
        instagramView = new StatusPresenter(context, new InsStatusView(context));

        pageViews.add(whatsAppView.getStatusView());
        pageViews.add(facebookView.getView());
        pageViews.add(instagramView.getView());

        // Each presenter gets onCreate exactly once, here; setActive later only starts or stops
        // them.
        whatsAppView.onCreate(null);
        facebookView.onCreate((Bundle) null);
        instagramView.onCreate((Bundle) null);

        StatusPagerAdapter pagerAdapter = new StatusPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setForbidSlide(true);
        // The listener is added after the initial setCurrentItem(0), so that first selection
        // triggers no load or stats.
        viewPager.addOnPageChangeListener(pageChangeListener);

        refreshIcon = findViewById(R.id.ivRefresh);
        refreshIcon.setOnClickListener(this);
        setupRefreshAnimator();
    }

    /**
     * Spins from 0 to 1080 degrees in 1000 ms at constant speed, three full turns; the success
     * toast is shown whenever the animation ends and does not wait for any load.
     */
    private void setupRefreshAnimator() {
        refreshAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 1080);
        refreshAnimator.setDuration(1000);
        refreshAnimator.setInterpolator(new LinearInterpolator());
        refreshAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ToastUtils.showShortRes(R.string.refresh_success);
            }
        });
    }

    /**
     * Only dismisses the guide on the page 0 status view; setCurrentTab also calls it, so
     * switching tabs dismisses the guide too.
     */
    public void refresh() {
        whatsAppView.getStatusView().dismissGuide();
    }

    /**
     * Tab clicks log a tracker event, then switch tabs. A refresh click dismisses the guide before
     * checking refreshAnimator, so the guide goes even mid-spin, while stats and the reload run at
     * most once per spin.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTabWhatsApp:
                StatusTracker.clickWhatsAppTab();
                setCurrentTab(0);
                break;
            case R.id.tvTabFacebook:
                StatusTracker.clickFacebookTab();
                setCurrentTab(1);
                break;
            case R.id.tvTabInstagram:
                StatusTracker.clickInstagramTab();
                setCurrentTab(2);
                break;
            case R.id.ivRefresh:
                refresh();

                if (refreshAnimator.isRunning()) {
                    return;
                }
                refreshAnimator.start();
                WhatsAppStatusStats.reportAction2();

                StatusTracker.clickRefresh();

                // Reloads only the page showing; with page 2 current, only the third presenter's
                // checkStatusLoad runs.
                if (viewPager.getCurrentItem() == 1) {
                    facebookView.checkStatusLoad();
                } else if (viewPager.getCurrentItem() == 2) {
                    instagramView.checkStatusLoad();
                }
                else if (viewPager.getCurrentItem() == 0) {
                    whatsAppView.checkStatusLoad();
                }
                break;

            // Setting a listener on the banner makes it clickable, so taps on it are consumed here
            // and do nothing.
            case R.id.rlBanner:
                break;
        }
    }

    /**
     * Starts or stops only the first two presenters; the third gets onCreate and onDestroy from
     * this class but no onStart or onStop.
     */
    public void setActive(boolean active) {
        if (active) {
            whatsAppView.onStart();
            facebookView.onStart();
        } else {
            whatsAppView.onStop();
            facebookView.onStop();
        }
    }

    /**
     * Called from the page's onDestroyImpl; destroys all three presenters created in initViews,
     * and nothing here creates them again.
     */
    public void resetAll() {
        whatsAppView.onDestroy();
        facebookView.onDestroy();
        instagramView.onDestroy();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Restyles all three labels so one is highlighted, then moves the pager. ViewPager fires
     * onPageSelected during setCurrentItem only when the page changes, so tapping the current tab
     * reloads nothing. Loads for pages 1 and 2 start before the bold flags are set. A tab outside
     * 0 to 2 only runs refresh.
     */
    private void setCurrentTab(int tab) {
        refresh();

        switch (tab) {
            case 0:
                whatsAppTab.setBackgroundResource(R.drawable.bg_textview_circle);
                facebookTab.setBackgroundResource(R.drawable.bg_textview_circle_gray);
                instagramTab.setBackgroundResource(R.drawable.bg_textview_circle_gray);
                whatsAppTab.setTextColor(getResources().getColor(R.color.app_red));
                facebookTab.setTextColor(getResources().getColor(R.color.app_black));
                instagramTab.setTextColor(getResources().getColor(R.color.app_black));
                viewPager.setCurrentItem(0);

                whatsAppTab.getPaint().setFakeBoldText(true);
                facebookTab.getPaint().setFakeBoldText(false);
                instagramTab.getPaint().setFakeBoldText(false);
                break;
            case 1:
                whatsAppTab.setBackgroundResource(R.drawable.bg_textview_circle_gray);
                facebookTab.setBackgroundResource(R.drawable.bg_textview_circle);
                instagramTab.setBackgroundResource(R.drawable.bg_textview_circle_gray);
                whatsAppTab.setTextColor(getResources().getColor(R.color.app_black));
                facebookTab.setTextColor(getResources().getColor(R.color.app_red));
                instagramTab.setTextColor(getResources().getColor(R.color.app_black));
                viewPager.setCurrentItem(1);

                whatsAppTab.getPaint().setFakeBoldText(false);
                facebookTab.getPaint().setFakeBoldText(true);
                instagramTab.getPaint().setFakeBoldText(false);
                break;
            case 2:
                whatsAppTab.setBackgroundResource(R.drawable.bg_textview_circle_gray);
                facebookTab.setBackgroundResource(R.drawable.bg_textview_circle_gray);
                instagramTab.setBackgroundResource(R.drawable.bg_textview_circle);
                whatsAppTab.setTextColor(getResources().getColor(R.color.app_black));
                facebookTab.setTextColor(getResources().getColor(R.color.app_black));
                instagramTab.setTextColor(getResources().getColor(R.color.app_red));
                viewPager.setCurrentItem(2);

                whatsAppTab.getPaint().setFakeBoldText(false);
                facebookTab.getPaint().setFakeBoldText(false);
                instagramTab.getPaint().setFakeBoldText(true);
                break;
        }
    }

    /**
     * Serves fixed, prebuilt views: instantiateItem adds the view for the position and returns
     * that view as the key, so isViewFromObject is plain identity, and destroyItem only detaches
     * it so the same view can be added again later. As a tab provider it reports the POINT_TEXT
     * type and titles from tabTitles, with null text titles and feed items.
     */
    private class StatusPagerAdapter extends android.support.v4.view.PagerAdapter implements PagerSlidingTab.TabProvider {

        private List<View> pageViews;

        public StatusPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public String getPageTitle(int position) {
            return null;
        }

        @Override
        public PagerSlidingTab.PageType getPageType() {
            return PagerSlidingTab.PageType.POINT_TEXT;
        }

        @Override
        public int getPageTitleResId(int position) {
            // Reads the outer tabTitles, so position 0 gives the first id added in initViews.
            return tabTitles.get(position);
        }

        @Override
        public TabItem2 getFeedItem(int position) {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
