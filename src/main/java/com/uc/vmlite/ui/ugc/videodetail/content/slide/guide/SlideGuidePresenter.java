/*
 * Builds both layers in code: the gesture layer, returned by getView, holds the centred play
 * button, and the overlay, returned by getInteractionView, holds the like heart and the guide
 * text. Every touch goes first to the listener's onTouch and then to a GestureDetector, whose
 * callbacks become onSingleTap, onDoubleTapAt and onLongPress. The guide state is one preference
 * shared by all pages, while bindVideo, playLikeFeedback and the play button touch only this
 * instance's views. A listener must be present before touches arrive, since neither the touch
 * handler nor the gesture callbacks check it for null.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentViewProvider;
import com.uc.vmlite.ui.ugc.videodetail.content.view.InteractionViewProvider;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.PrefUtils;

/**
 * The gesture layer of one detail page and the overlay above it. The layer turns taps, double taps
 * and long presses into listener calls and shows the play button while playback is paused; the
 * overlay shows the like feedback and, the first time a page starts, the guide to slide up.
 */
public class SlideGuidePresenter implements InteractionViewProvider, ContentViewProvider {
    /**
     * One flag for the whole install, shared by every page.
     */
    private static final String KEY_GUIDE_SHOWN = "detail_slide_guide_shown";

    private PresenterListener listener;
    private final FrameLayout gestureLayer;
    private final FrameLayout overlay;
    private final ImageView playButton;
    private final ImageView likeFeedback;
    private final TextView slideGuide;

    public SlideGuidePresenter(Context context, PresenterListener listener) {
        this.listener = listener;
        final GestureDetector detector = new GestureDetector(context, new GestureListener());
        gestureLayer = new FrameLayout(context);
        gestureLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read through the outer instance, so a listener set later with setListener
                // receives the later touches.
                SlideGuidePresenter.this.listener.onTouch(event);
                // The detector's answer is returned; because onDown returns true, it claims each
                // gesture from its first touch.
                return detector.onTouchEvent(event);
            }
        });
        // The play button is 64dp square and the heart twice that, 128dp.
        int iconSize = DensityUtils.dpToPx(context, 64);
        playButton = new ImageView(context);
        playButton.setImageResource(R.drawable.detail_play_icon);
        playButton.setVisibility(View.GONE);
        gestureLayer.addView(playButton, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));

        overlay = new FrameLayout(context);
        likeFeedback = new ImageView(context);
        likeFeedback.setImageResource(R.drawable.detail_liked);
        // INVISIBLE rather than GONE keeps the heart laid out while it is hidden.
        likeFeedback.setVisibility(View.INVISIBLE);
        overlay.addView(likeFeedback, new FrameLayout.LayoutParams(iconSize * 2, iconSize * 2, Gravity.CENTER));
        slideGuide = new TextView(context);
        slideGuide.setText(R.string.detail_slide_guide);
        slideGuide.setTextColor(Color.WHITE);
        slideGuide.setVisibility(View.GONE);
        overlay.addView(slideGuide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setListener(PresenterListener listener) {
        this.listener = listener;
    }

    /**
     * A new video drops the feedback still running for the previous one.
     */
    public void bindVideo(UGCVideo video) {
        likeFeedback.animate().cancel();
        likeFeedback.setVisibility(View.INVISIBLE);
    }

    public void setPlayButtonVisibility(int visibility) {
        playButton.setVisibility(visibility);
    }

    public void hidePlayButton() {
        setPlayButtonVisibility(View.GONE);
    }

    /**
     * The guide shows on the first page that starts, once per install.
     */
    public void onStart() {
        if (!PrefUtils.getBoolean(KEY_GUIDE_SHOWN, false)) {
            // The flag is written before the guide appears, so no later page shows it again, even
            // one that starts while this one is still on screen.
            PrefUtils.commitBoolean(KEY_GUIDE_SHOWN, true);
            slideGuide.setVisibility(View.VISIBLE);
        }
    }

    public void onStop() {
        // Stopping only hides the guide; the flag is already set, so it does not return.
        slideGuide.setVisibility(View.GONE);
    }

    /**
     * The heart grows and fades out over the video.
     */
    public void playLikeFeedback() {
        // Cancelling first makes a quick second double tap restart the heart from its small size
        // instead of running two animations at once.
        likeFeedback.animate().cancel();
        likeFeedback.setScaleX(0.6f);
        likeFeedback.setScaleY(0.6f);
        likeFeedback.setAlpha(1f);
        likeFeedback.setVisibility(View.VISIBLE);
        // Over 600 ms the heart grows from 0.6 to 1.2 scale, twice its start size, while fading
        // from opaque to transparent; the end action then hides it.
        likeFeedback.animate().scaleX(1.2f).scaleY(1.2f).alpha(0f).setDuration(600).withEndAction(new Runnable() {
            @Override
            public void run() {
                likeFeedback.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    @Override
    public View getView() {
        return gestureLayer;
    }

    @Override
    public View getInteractionView() {
        return overlay;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report taps, double taps and
            // long presses for the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Any single tap dismisses the guide.
            slideGuide.setVisibility(View.GONE);
            listener.onSingleTap();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The coordinates are relative to the gesture layer, truncated to whole pixels.
            listener.onDoubleTapAt((int) e.getX(), (int) e.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            listener.onLongPress();
        }
    }

    public interface PresenterListener {
        void onSingleTap();

        void onDoubleTapAt(int x, int y);

        void onLongPress();

        void onTouch(MotionEvent event);
    }
}
