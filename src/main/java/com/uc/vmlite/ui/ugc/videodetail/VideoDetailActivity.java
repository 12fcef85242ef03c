/*
 * Hosts a full-screen, transparent-window page whose content, touch handling and key handling come
 * from a VideoDetailPresenter. Creation stops early and finishes when no route parameters are
 * attached; otherwise it sets up the window, starts page statistics and the image and player
 * loaders, and then builds the presenter. Lifecycle callbacks are forwarded to the presenter. The
 * push trumpet is switched off while the page is in front and switched back on in onPause. The
 * presenter gets the first chance at every touch and key event, with the default dispatch as
 * fallback.
 */
package com.uc.vmlite.ui.ugc.videodetail;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.uc.base.push.trumpet.TrumpetSettings;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.image.ImageLoaderInitializer;
import com.uc.vmlite.mediaplayer.apollo.ApolloLoader;
import com.uc.vmlite.notch.NotchUtils;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainHandler;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.DetailPlayStats;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;

public class VideoDetailActivity extends BaseActivity {
    private boolean pageResumed = false;
    private VideoDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here skips setupPage, so presenter stays null; that is why the other callbacks
        // and getDetailList check it.
        if (RouteParams.fromActivity(this) == null) {
            finish();
            return;
        }
        setupPage(savedInstanceState);
        // setupPage must run first because it is what assigns presenter; calling getContainerView
        // before it would dereference null.
        setContentView(presenter.getContainerView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The trumpet stays enabled only when the config value is exactly 1; onPause re-enables it
        // unconditionally, even when it was never disabled.
        if (AppConfig.getConfigInt("show_push_detail_page") != 1) {
            TrumpetSettings.updateTrumpetEnabled(false);
        }
        // isPageResumed reports this flag, which is true only between onResume and onPause.
        pageResumed = true;
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrumpetSettings.updateTrumpetEnabled(true);
        pageResumed = false;
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only when the presenter returns false does the normal dispatch run, so an event the
        // presenter consumes never reaches the view hierarchy.
        return presenter != null
                ? presenter.handleTouchEvent(ev) || super.dispatchTouchEvent(ev)
                : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same precedence as touch: the presenter consumes a key first, and the default handling
        // only sees keys it declines.
        return presenter != null
                ? presenter.handleKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
                : super.onKeyDown(keyCode, event);
    }

    public boolean isPageResumed() {
        return pageResumed;
    }

    private void setupPage(Bundle savedInstanceState) {
        initWindow();
        VideoContentUtils.newPvGroupId(this);
        DetailPlayStats.PageEventTracker.reportActivityCreate(this);
        // The image loader and the player loader are initialised before the presenter is
        // constructed.
        initServices();
        createPresenter(savedInstanceState);
    }

    private void initWindow() {
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
        NotchUtils.setFullScreen(this);
    }

    private void initServices() {
        ImageLoaderInitializer.initialize(getApplicationContext());
        ApolloLoader.init(BaseApplication.getAppContext());
    }

    private void createPresenter(Bundle savedInstanceState) {
        // The chain node passed in lets events the presenter routes along the chain reach
        // FinishOnKeyListener, which closes this activity.
        presenter = new VideoDetailPresenter(this, getIntent(), new ChainNode(new FinishOnKeyListener()));
        presenter.onCreate(savedInstanceState);
    }

    public DataSource<UGCVideo> getDetailList() {
        // Null when the presenter was never created, for example after the early finish for
        // missing route parameters.
        return presenter != null ? presenter.getDataSource() : null;
    }

    public String getSource() {
        return ReferStore.getRefer(this);
    }

    @Override
    protected boolean shouldFitSystemWindows() {
        return false;
    }

    @Override
    protected boolean isTransparentTheme() {
        return false;
    }

    private class FinishOnKeyListener implements ChainHandler {
        @Override
        public boolean handle(int event, ChainData data) {
            // Only event 7 is handled, by finishing and returning true; every other event returns
            // false so it counts as unhandled.
            switch (event) {
                // back key event
                case 7:
                    finish();
                    return true;
            }
            return false;
        }
    }
}
