/*
 * Lays out the recording screen: a content layer holding the MV page, a layer of mode views
 * stacked above it, and a two-tab bar with album at index 0 and MV at index 1. Tab clicks go out
 * through ModeListener, and the owner reacts by calling showAlbum or showMv. Those methods hide
 * the other mode view, restyle the tab bar and slide the chosen view in. currentMode is -1 before
 * any switch, 0 for album and 1 for MV; the tab handler, the show methods and isAlbumMode all
 * share it.
 */
package com.uc.vmlite.record;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.widgets.RecordTab;

public class MainRecordView extends FrameLayout {

    private View mvView;
    private View albumView;
    /**
     * The view the switch animation moves; showAlbum and showMv set it just before animating.
     */
    private View currentView;

    private FrameLayout contentLayer;
    private FrameLayout layerLayout;
    private RelativeLayout tabLayout;
    private RecordTab recordTab;
    private View tabIndicator;

    private ValueAnimator switchAnimator;
    /**
     * When true, the animation slides currentView out and hides it at the end. Both show methods
     * set it false, so they slide in.
     */
    private boolean reverse = false;
    private int currentMode = -1;

    private ModeListener callback;

    public MainRecordView(Context context) {
        super(context);
        inflate(getContext(), R.layout.ugc_main_record, this);
        bindViews();
        setupTabs();
        setupAnimator();
    }

    private void bindViews() {
        layerLayout = findViewById(R.id.layout_layer);
        contentLayer = findViewById(R.id.layout_content);
        tabLayout = findViewById(R.id.layout_tab);
        recordTab = findViewById(R.id.record_tab);
        tabIndicator = findViewById(R.id.record_tab_indicator);
    }

    private void setupTabs() {
        recordTab.setTabNames(new int[]{R.string.ugc_record_album, R.string.ugc_record_mv});
        recordTab.setColors(ContextCompat.getColor(getContext(), R.color.white_50_p),
                ContextCompat.getColor(getContext(), R.color.white));
        recordTab.setTabClickListener(index -> onTabSelected(index));
    }

    /**
     * A click on the tab that is already current does nothing, and indexes other than 0 and 1 are
     * ignored. Otherwise only the listener is told; the view does not switch until the owner calls
     * a show method.
     */
    private void onTabSelected(int index) {
        if (index == 0) {
            if (currentMode == 0) {
                return;
            }
            if (callback != null) {
                callback.onAlbumSelected();
            }
        } else if (index == 1) {
            if (currentMode == 1) {
                return;
            }
            if (callback != null) {
                callback.onMvSelected();
            }
        }
    }

    /**
     * No animator is built before Lollipop, and animateSwitch then jumps straight to the end
     * state. Duration and curve are fixed once here. reverse is false when the constructor runs,
     * so this gives 250 ms with an accelerating curve.
     */
    private void setupAnimator() {
        if (DeviceUtils.isPreLollipop()) {
            return;
        }
        int duration = reverse ? 200 : 250;
        Interpolator interpolator = reverse ? new DecelerateInterpolator() : new AccelerateInterpolator();
        switchAnimator = ValueAnimator.ofFloat(0, 1);
        switchAnimator.setDuration(duration);
        switchAnimator.setInterpolator(interpolator);
        switchAnimator.addUpdateListener(animation -> updateTranslation(animation));
        switchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a slide-out hides the view when it ends; a slide-in leaves it visible.
                if (reverse && currentView != null) {
                    currentView.setVisibility(GONE);
                }
            }
        });
    }

    private void updateTranslation(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        if (currentView != null) {
            // On a slide-in, translation runs from the view's full height down to 0. Example: a
            // height of 1000 px and an animated value of 0.25 give per 0.75 and translationY 750.
            float per = reverse ? value : 1 - value;
            float trans = per * currentView.getHeight();
            currentView.setTranslationY(trans);
        }
    }

    private void animateSwitch() {
        if (DeviceUtils.isPreLollipop()) {
            if (currentView != null) {
                currentView.setTranslationY(0);
            }
            if (reverse && currentView != null) {
                currentView.setVisibility(GONE);
            }
            return;
        }

        if (switchAnimator != null) {
            // Cancelling a running animation first makes each switch start again from value 0.
            if (switchAnimator.isRunning()) {
                switchAnimator.cancel();
            }
            switchAnimator.start();
        }
    }

    /**
     * Replaces anything in the content layer with the given view and records it as mvView, which
     * showMv later makes visible.
     */
    public void setContentView(View view) {
        if (contentLayer.getChildCount() > 0) {
            contentLayer.removeAllViews();
        }
        mvView = view;
        contentLayer.addView(mvView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void addModeView(int type, View view) {
        if (type == 0) {
            albumView = view;
        } else if (type == 1) {
            mvView = view;
        }
        // A view that is already a child is not added twice. Every mode view starts hidden and
        // gets a click listener, so taps on it are consumed instead of reaching the content layer
        // below.
        if (layerLayout.indexOfChild(view) == -1) {
            layerLayout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        view.setVisibility(GONE);
        view.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = (v -> onLayerClick(v));

    private static void onLayerClick(View v) {
        // 拦截点击时间，必要时可屏蔽。
    }

    /**
     * Marks the selection with select mode 2, which getTabSelectMode reports back.
     */
    public void selectTab(int pos, boolean smooth) {
        recordTab.selectTab(pos, smooth);
        recordTab.setSelectMode(2);
    }

    public int getTabSelectMode() {
        return recordTab.getSelectMode();
    }

    public void showAlbum() {
        // The MV view is hidden only when leaving MV mode. albumView must have been set by
        // addModeView(0, ...) before this runs.
        if (currentMode == 1) {
            mvView.setVisibility(GONE);
        }
        albumView.setVisibility(VISIBLE);
        applyTabStyle();
        currentView = albumView;
        reverse = false;
        animateSwitch();
        currentMode = 0;
    }

    public void showMv() {
        if (currentMode == 0) {
            albumView.setVisibility(GONE);
        }
        mvView.setVisibility(VISIBLE);
        applyTabStyle();
        currentView = mvView;
        reverse = false;
        animateSwitch();
        currentMode = 1;
    }

    /**
     * Both show methods apply the same dark-on-light tab style, replacing the light text colours
     * set in setupTabs.
     */
    private void applyTabStyle() {
        tabLayout.setBackgroundResource(R.drawable.bg_record_white_tab);
        recordTab.setColors(ContextCompat.getColor(getContext(), R.color.app_black_50_p),
                ContextCompat.getColor(getContext(), R.color.app_black));
        tabIndicator.setBackgroundResource(R.drawable.bg_tab_black_indicator);
    }

    public boolean isAlbumMode() {
        return currentMode == 0;
    }

    public void setCallback(ModeListener callback) {
        this.callback = callback;
    }

    public interface ModeListener {
        void onAlbumSelected();

        void onMvSelected();
    }

    public View getView() {
        return this;
    }
}
