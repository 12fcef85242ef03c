/*
 * Home screen view that inflates the main layout. The feed page sits inside a DrawerLayout whose
 * left drawer holds a full-width user profile container. The drawer is locked closed against
 * swipes, so it opens only through the nav icon or avatar clicks in onClick. Drawer callbacks
 * drive profile entry and exit, analytics and content translation. Like events from EventBus feed
 * a RatingPrompt that may appear 500 ms after onShow. The owner calls registerEventBus, and
 * onDestroyView unregisters, stops the presenters and removes the pending drawer task.
 */
package com.uc.vmlite.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.event.UGCVideoLikeEvent;
import com.uc.vmlite.rating.RatingPrompt;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoContainer;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoStats;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.ucweb.elverix.feed.FeedPresenter;
import com.ucweb.elverix.feed.MainPageLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainHomeView extends FrameLayout implements DrawerLayout.DrawerListener, View.OnClickListener, UserInfoContainer.UserInfoListener {
    private DrawerLayout drawerLayout;
    private FeedPresenter presenter;
    private MainActivity activity;
    /**
     * Counts likes and unlikes from onLikeEventMainThread and is asked to maybe show its prompt
     * after onShow.
     */
    private RatingPrompt likeCache;
    private UserInfoContainer userInfoView;
    /**
     * Set just before a click opens the drawer and cleared on both open and close, so the next
     * open without a click is reported as a slide.
     */
    private boolean openedByClick = false;
    /**
     * Starts at 0, so the first back press always exceeds 2000 ms and shows the exit tip.
     */
    private long lastBackPressTime = 0;

    public MainHomeView(Context context) {
        super(context);
        // The context must be a MainActivity, otherwise this cast throws ClassCastException.
        activity = (MainActivity) context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_main, this);
        setupDrawer();
        likeCache = new RatingPrompt();
        setupUserInfo();
        // Drawer content is added in a posted task rather than inline, and onDestroyView removes
        // the task if it has not run yet.
        this.post(updateDrawerTask);
    }

    private void setupDrawerContent() {
        FrameLayout drawerView = (FrameLayout) drawerLayout.findViewById(R.id.left_drawer);
        // Makes the drawer as wide as the screen, which onDrawerSlide relies on when it shifts the
        // content.
        drawerView.getLayoutParams().width = DeviceUtils.getScreenWidth(getContext());
        drawerView.addView(userInfoView.createView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void setupUserInfo() {
        UserInfoParams params = new UserInfoParams();
        params.refer = "UGCMe";
        // A logged-out user gets an empty id.
        params.userId = LoginHelper.isLoggedIn() ? LoginHelper.getUid() : "";
        params.showUploadButton = true;
        userInfoView = new UserInfoContainer(getContext(), params, this);
    }

    private Runnable updateDrawerTask = new Runnable() {
        @Override
        public void run() {
            setupDrawerContent();
        }
    };

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // setDrawerListener registers this view, and addDrawerListener adds drawerListener as
        // well, so both receive every drawer event.
        drawerLayout.setDrawerListener(this);
        // LOCK_MODE_LOCKED_CLOSED blocks only swipes; openDrawer called from code still opens the
        // drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(drawerListener);
        MainPageLayout pageLayout = (MainPageLayout) findViewById(R.id.flyt_main_content);
        presenter = pageLayout.getPresenter();
        presenter.setClickListener(this);
        // The feed presenter is created and started during construction, and onShow calls onStart
        // again later.
        presenter.onCreate(null);
        presenter.onStart();
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void onShow() {
        presenter.onStart();
        userInfoView.onStart();
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                likeCache.maybeShow(activity);
            }
        }, 500L);
    }

    public void onPause() {
        presenter.onStop();
        userInfoView.onStop();
    }

    public void onDestroyView() {
        presenter.onDestroy();
        userInfoView.onDestroy();
        EventBus.getDefault().unregister(this);
        removeCallbacks(updateDrawerTask);
        drawerLayout.removeDrawerListener(drawerListener);
    }

    public void setPageIndex(int pageIndex) {
        presenter.setCurrentTab(pageIndex);
    }

    public void setFeedVisible(boolean show) {
        if (presenter != null) {
            presenter.refreshTabPoint(show);
        }
    }

    public String getScene() {
        return presenter.getCurrentScene();
    }

    /**
     * Returns true only for a second press within 2000 ms of the last tip. With presses at 0, 1500
     * and 4000 ms, the first shows the tip, the second returns true, and the third shows it again.
     * When the drawer is open, it is only closed, and the timer is left alone.
     */
    public boolean handleBackPress() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return false;
        } else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                ToastUtils.showShortRes(R.string.exit_tip2);
                lastBackPressTime = System.currentTimeMillis();
                return false;
            }

            return true;
        }
    }

    private DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            if (presenter != null) {
                presenter.onDrawerOpened();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEventMainThread(UGCVideoLikeEvent event) {
        if (event != null) {
            if (event.mIsLike) {
                likeCache.recordLike();
            } else {
                likeCache.recordUnlike();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the nav icon and the avatar are handled, and any other click is ignored.
        // DrawerLayout throws IllegalArgumentException when it has no left drawer, and that case
        // is only logged here.
        if (R.id.ivNavDrawer == id || R.id.login_avatar == id) {
            try {
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    openedByClick = true;
                    if (drawerLayout != null) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
            return;
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        View mainContentView = drawerLayout.findViewById(R.id.flyt_main_content);
        // Moves the content along with the full-width drawer: a slideOffset of 0.5 on a
        // 1080-pixel-wide screen shifts it 540 pixels.
        mainContentView.setTranslationX(slideOffset * DensityUtils.getScreenWidth(getContext()));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Logs whether the drawer was opened by a click or a slide, then tells the profile view
        // which entry path was used before entering it.
        Analytics.getInstance().logEvent("menu", "entry", "me_menu", "open_type",
                openedByClick ? "click" : "slide");
        if (userInfoView != null) {
            userInfoView.updateEnterType(openedByClick ? UserInfoStats.ENTER_TYPE_USER_ICON : UserInfoStats.ENTER_TYPE_SLIDE);
            userInfoView.enterProfile();
        }
        openedByClick = false;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (userInfoView != null) {
            userInfoView.exitProfile();
        }
        openedByClick = false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Pauses the page on each state change unless the drawer is open; onDrawerOpened resumes it.
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            userInfoView.pausePresenter();
        }
    }

    @Override
    public void onHintShown() {
        // A hint shown in the profile turns the feed tab point on.
        setFeedVisible(true);
    }

    @Override
    public void onClose() {
        // Has no null check on drawerLayout, unlike onClick.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }
}
