/*
 * Drives the launch screen: it waits briefly for SplashManager to report a splash, loads its
 * poster image, shows a SplashView with a per-second countdown, and then replaces the activity's
 * content with a MainHomeView. A single state field moves forward from idle through started, image
 * loading and splash to home. The splash report, the image callback and each countdown tick check
 * that field first, so events that arrive after a timeout or skip are dropped. The handler-posted
 * timeoutTask and the Timer-driven countdownTask both end in finishSplash, which leads into
 * showHome. The activity's lifecycle calls register and remove an upload listener, and forward
 * start, stop and destroy to the home view once it exists.
 */
package com.uc.vmlite.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.base.presenter.PresenterCallbacks;
import com.uc.base.router.DeepLink;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.startup.StartupTimer;
import com.uc.vmlite.splash.SplashManager;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.welcome.splash.SplashView;
import com.elverix.base.app.AppContext;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainPresenter implements PresenterCallbacks {
    private MainActivity activity;
    private Handler handler;
    private MainHomeView homeView;
    private SplashView splashView;

    private long splashStartTime;
    /**
     * Budget for the poster image once a splash is reported; the 350 ms value below bounds the
     * wait for SplashManager to report at all.
     */
    private final long shortDelayMillis = 150L;
    private final long longDelayMillis = 350L;

    // States of the splash flow
    private final int stateIdle = -1;
    private final int stateStarted = 1;
    private final int stateImageLoading = 2;
    private final int stateSplash = 3;
    private final int stateHome = 4;

    /**
     * Current phase of the flow. It only moves forward, so once a timeout has reached home, a late
     * onShow or image result returns early.
     */
    private int state = stateIdle;

    private Timer countdownTimer = new Timer();
    /**
     * Seconds still shown on the splash; set from the splash duration and decremented once per
     * tick.
     */
    private int countdownSeconds;

    public MainPresenter(MainActivity activity) {
        this.activity = activity;

        // Bound to the looper of the thread that builds the presenter; timeout and countdown work
        // is posted here.
        handler = new Handler();
    }

    private void startSplash() {
        state = stateStarted;

        // Only feeds the timeout log; it is reset when a splash is reported, so the log then
        // measures just the image wait.
        splashStartTime = System.currentTimeMillis();

        SplashManager.getInstance().loadSplash();

        // Armed before the listener is set, so if SplashManager never calls back the screen still
        // moves to home after 350 ms.
        handler.postDelayed(timeoutTask, longDelayMillis);

        SplashManager.getInstance().setListener(new SplashManager.Listener() {
            @Override
            public void onShow() {
                // Ignore a report that arrives after the timeout or a skip has already moved past
                // the started phase.
                if (state != stateStarted) {
                    return;
                }
                state = stateImageLoading;

                splashStartTime = System.currentTimeMillis();

                // Swap the 350 ms wait for a fresh 150 ms budget. For example, onShow at 200 ms
                // means home appears at about 350 ms unless the image arrives first.
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, shortDelayMillis);

                ImageLoaderManager.getInstance().loadImageDirect(SplashManager.getInstance().getPoster(), ImageLoaderManager.createDefaultOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // A late result or a null bitmap simply returns, leaving the pending
                        // timeout to move on to home.
                        if (state != stateImageLoading) {
                            return;
                        }
                        if (bitmap == null) {
                            return;
                        }

                        // Cancel the timeout before showing, so it cannot end the splash the
                        // moment it appears.
                        handler.removeCallbacks(timeoutTask);

                        showSplash(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            @Override
            public void onSkip() {
                // Stop both pending timers so neither calls finishSplash after home is already
                // shown.
                handler.removeCallbacks(timeoutTask);
                countdownTimer.cancel();
                showHome();
            }
        });
    }

    private void showSplash(Bitmap bitmap) {
        state = stateSplash;

        // Detach from SplashManager so a later onShow or onSkip cannot restart or cut short this
        // flow.
        SplashManager.getInstance().clearListener();

        // State and listener are already updated, so a finishing activity just receives no new
        // content.
        if (activity.isFinishing()) {
            return;
        }

        // Activity.isDestroyed exists only from API 17, so older devices rely on the isFinishing
        // check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }

        StartupTimer.markWelcomeStart();

        splashView = new SplashView(activity, this, bitmap);
        activity.setContentView(splashView);

        // Integer division truncates: 3500 ms gives 3 seconds, and anything under 1000 ms gives 0,
        // which goes straight to home.
        countdownSeconds = (int) (SplashManager.getInstance().getDuration() / 1000L);
        if (countdownSeconds == 0) {
            splashView.showCountdown(false);
            finishSplash();
        } else {
            splashView.showCountdown(true);
            splashView.updateCountdown(countdownSeconds);
            // First tick comes after one second, then one every second. With 3 seconds the view
            // shows 3, 2 and 1, and the third tick reaches 0 and finishes.
            countdownTimer.schedule(countdownTask, 1000L, 1000L);
        }

        SplashManager.getInstance().recordShow();
    }

    private void showHome() {
        state = stateHome;

        SplashManager.getInstance().clearListener();

        if (activity.isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }

        homeView = new MainHomeView(activity);
        activity.setContentView(homeView);

        homeView.registerEventBus();
    }

    public void handleBack() {
        // During the splash, back ends the countdown and shows home instead of leaving. Otherwise
        // the home view decides, and a true result finishes the activity.
        if (state == stateSplash) {
            finishSplash();
        } else {
            if (homeView != null) {
                if (homeView.handleBackPress()) {
                    activity.finish();
                }
            }
        }

        // Runs on every back press, whichever branch was taken.
        DeepLink.setInitialized(false);
    }

    private void finishSplash() {
        // Reached from the timeout, the countdown, back, skip and the splash link; cancelling
        // first stops further ticks.
        countdownTimer.cancel();

        StartupTimer.markWelcomeEnd();

        showHome();
    }

    public void skipSplash() {
        finishSplash();

        SplashManager.getInstance().recordClick("skip");
    }

    public void openSplashLink() {
        // Home is installed before the link opens, and the click is then recorded with the image
        // label.
        finishSplash();

        String type = SplashManager.getInstance().getType();
        String url = SplashManager.getInstance().getUrl();
        DeepLink.openByType(activity, type, url, "splash");

        SplashManager.getInstance().recordClick("image");
    }

    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the update is posted to the handler
            // before it touches state or views.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != stateSplash) {
                        return;
                    }
                    // Decrement, then test: reaching zero ends the splash; otherwise the label
                    // shows the new value.
                    countdownSeconds--;

                    if (countdownSeconds <= 0) {
                        finishSplash();
                    } else if (splashView != null) {
                        splashView.updateCountdown(countdownSeconds);
                    }
                }
            });
        }
    };

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.i("MainPresenter", "load splash timeout, state:" + state + ", use time:" + (System.currentTimeMillis() - splashStartTime));
            finishSplash();
        }
    };

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK switches home to page 1 and reports the result as handled;
        // anything else returns false so the caller can process it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            homeView.setPageIndex(1);
            return true;
        } else {
            return false;
        }
    }

    public String getCurrentScene() {
        // Returns an empty string whenever home is not showing yet, for example during the splash.
        if (state == stateHome && homeView != null) {
            return homeView.getScene();
        } else {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with removeListener in onDestroy.
        Upload.addListener(uploadListener);

        startSplash();

        DeepLink.setInitialized(true);
    }

    @Override
    public void onStart() {
        // The home view exists only after the splash flow, so earlier start and stop calls are
        // ignored.
        if (homeView != null) {
            homeView.onShow();
        }
    }

    @Override
    public void onStop() {
        if (homeView != null) {
            homeView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        Upload.removeListener(uploadListener);

        if (homeView != null) {
            homeView.onDestroyView();
        }
    }

    private Upload.Listener uploadListener = new Upload.Listener() {
        @Override
        public void onSuccess(UgcVideoInfo videoInfo, UGCVideo video) {
            super.onSuccess(videoInfo, video);

            // After a successful upload, switch home to page 0 if it is showing.
            if (homeView != null) {
                homeView.setPageIndex(0);
            }

            AppContext.postDelayed(() -> addToFollowList(video), 1500L);
        }

        private void addToFollowList(UGCVideo video) {
            List<UGCVideo> followVideos = FeedCache.getInstance().getItems("UGCVideoFollow");

            // Insert at the head only if the cached follow list is empty or does not already hold
            // this video, as judged by UGCVideo equality through contains.
            if (StringUtils.isEmpty(followVideos) || !followVideos.contains(video)) {
                FeedCache.getInstance().insertItem("UGCVideoFollow", 0, video);
            }
        }
    };
}
