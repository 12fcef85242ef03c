/*
 * Shows one video upload task as a list row and switches its child views to fit the task's numeric
 * state. bind stores the task, its position and the success listener, then sends the state to one
 * show method that sets the title, progress views, buttons and layers. States 4 and 8 share
 * showFailed with different messages, and any unhandled state only moves the wave level.
 * refreshIfSameVideo re-runs bind when an incoming task has the bound id. Clicks on delete, retry
 * and the success icon act on the stored task through Upload.delete, Upload.upload or the
 * listener. waterAnimator raises the wave fill, and successAnimator spins and grows the success
 * icon into view.
 */
package com.uc.vmlite.ui.ugc.uploadhead;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.base.dialog.CenterTipsBuilder;
import com.uc.base.dialog.CenterTipsDialog;
import com.uc.base.dialog.DialogFactory;
import com.uc.base.image.ImageBinder;
import com.uc.vmlite.R;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.animation.AnimationUtils2;
import com.uc.vmlite.ui.animation.SimpleAnimatorListener;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.CircleProgressbar;
import com.uc.vmlite.widgets.ProgressWaveView;

import java.io.File;

public class UGCVideoUploadItem extends RelativeLayout {

    private static final String TAG = "UGCVideoUploadItem";

    private Context context;
    private ImageView coverIcon;
    private TextView titleText;
    private TextView retryButton;
    private ImageView deleteButton;
    private ProgressWaveView waveView;
    private ImageView successIcon;
    private TextView progressText;
    private UgcVideoInfo videoInfo;
    private SuccessClickListener listener;
    /**
     * Time of the last accepted retry tap; any tap within 800 ms of it is ignored.
     */
    private long lastClickTime;
    /**
     * Only one water-level animation runs at a time, and each new one cancels this one first.
     */
    private ValueAnimator waterAnimator;
    private ValueAnimator successAnimator;
    /**
     * Kept so that refreshIfSameVideo can rebind with the same position and listener.
     */
    private int position;
    private View iconLayer;
    private View blackLayer;
    private CircleProgressbar circleProgress;

    public UGCVideoUploadItem(Context context) {
        this(context, null, 0);
    }

    public UGCVideoUploadItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public UGCVideoUploadItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflate(context, R.layout.ugc_video_uploading_header_item, this);
        coverIcon = findViewById(R.id.ugc_header_icon);
        iconLayer = findViewById(R.id.ugc_header_icon_layer);
        retryButton = findViewById(R.id.ugc_header_retry);
        deleteButton = findViewById(R.id.ugc_header_delete);
        successIcon = findViewById(R.id.ugc_header_success);
        titleText = findViewById(R.id.ugc_header_title);
        progressText = findViewById(R.id.ugc_header_progress);
        waveView = findViewById(R.id.progressView1);
        blackLayer = findViewById(R.id.ugc_header_black_layer);
        circleProgress = findViewById(R.id.circle_progress_bar);
        circleProgress.setMaxProgress(100f);
        deleteButton.setOnClickListener(v -> showDeleteConfirm(v));
        retryButton.setOnClickListener(v -> onRetryClick(v));
        successIcon.setOnClickListener(v -> onSuccessClick(v));
        // The item's size is unknown in the constructor, so the wave view is sized on the first
        // global layout. The listener then removes itself, so later size changes of the item do
        // not resize the wave view.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Stretch the wave view over the whole item once it is laid out
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waveView.getLayoutParams();
                params.height = getHeight();
                params.width = getWidth();
                waveView.setLayoutParams(params);
            }
        });
        // Starts the wave animation right away with level 0 and the wave hidden;
        // onDetachedFromWindow stops it.
        setupWaveView();
    }

    private void showDeleteConfirm(View view) {
        // No dialog is shown without a bound task. Only the right button has a listener, and that
        // listener deletes the bound task.
        if (videoInfo != null) {
            CenterTipsDialog confirm = (CenterTipsDialog) DialogFactory.create(view.getContext())
                    .setLeftButton(CenterTipsBuilder.Builder.create().setTextRes(R.string.ugc_record_quit_cancel).build())
                    .setRightButton(CenterTipsBuilder.Builder.create().setTextRes(R.string.ugc_record_quit_confirm).setListener((dialog, data) -> onDeleteConfirm(dialog, data)).build())
                    .setMessage(R.string.ugc_feed_header_delete_msg)
                    .getDialog();
            confirm.show();
        }
    }

    private void onDeleteConfirm(CenterTipsDialog dialog, Object data) {
        deleteVideo();
    }


    private void onRetryClick(View v) {
        // Drops taps within 800 ms of the last accepted one: with taps at 1000 and 1500 ms, the
        // second is ignored. The timestamp is stored before the login check, so a tap that opens
        // the login dialog also starts the window.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Casting getContext() requires that this row was created with an Activity context.
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showPostVideoLoginDialog((Activity) getContext(), R.string.login_for_postvideo, "postvideo");
            return;
        }

        if (videoInfo != null) {
            // A task already in state 5 is not sent again. Otherwise the retry count goes up, the
            // state becomes 5, compose progress restarts at 0, and the task goes back to
            // Upload.upload.
            if (videoInfo.state == 5) {
                return;
            }
            videoInfo.taskRetryTimes++;
            videoInfo.state = 5;
            videoInfo.composeProgress = 0;
            Upload.upload(videoInfo);
        }
    }


    private void onSuccessClick(View v) {
        if (listener != null) {
            listener.onSuccessClickListener(videoInfo);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (waveView != null) {
            waveView.stopAnimation();
        }
        super.onDetachedFromWindow();
    }

    private void setupWaveView() {
        if (null != waveView) {
            // Both colors are ARGB hex strings, so the first one is partly transparent.
            waveView.setWaveColors(Color.parseColor("#80E17CFF"), Color.parseColor("#FFFF6060"));
            waveView.setShowWave(false);
            waveView.setWaterLevelRatio(0f);
            waveView.startAnimation();
        }
    }

    private void deleteVideo() {
        Upload.delete(videoInfo);
    }

    public boolean refreshIfSameVideo(UgcVideoInfo info) {
        // Both tasks must be non-null and their ids must match under TextUtils.equals. A false
        // result lets the caller keep searching other rows.
        if ((info != null) && (videoInfo != null) && TextUtils.equals(info.id, videoInfo.id)) {
            bind(info, this.position, this.listener);
            return true;
        }
        return false;
    }

    /**
     * The row may be recycled from another task, so each show method sets the visibility of the
     * child views it uses again rather than relying on earlier values.
     */
    public void bind(UgcVideoInfo videoInfo, int position, SuccessClickListener listener) {
        this.videoInfo = videoInfo;
        this.position = position;
        this.listener = listener;
        waveView.setTaskId(this.videoInfo.id);
        if (this.videoInfo != null) {
            loadCoverImage(videoInfo);
            if (videoInfo.state == 1) {
                showInitState();
            } else if (videoInfo.state == 6) {
                showProcessing(videoInfo);
            } else if (videoInfo.state == 7) {
                showWaiting();
            } else if (videoInfo.state == 8) {
                showFailed(videoInfo, R.string.ugc_feed_header_process_fail);
            } else if (videoInfo.state == 2) {
                showUploading(videoInfo);
            } else if (videoInfo.state == 3) {
                showSuccess(videoInfo);
            } else if (videoInfo.state == 4) {
                showFailed(videoInfo, R.string.ugc_feed_header_fail);
            } else {
                // An unhandled state only moves the wave level and leaves every other view as it
                // was.
                waveView.setWaterLevelRatio(videoInfo.progress);
            }
        }
    }

    private void loadCoverImage(UgcVideoInfo videoInfo) {
        try {
            String url = null;
            File imageFile = new File(videoInfo.coverImagePath);
            // A cover counts only if the file exists and is non-empty. Otherwise url stays null
            // and the tag becomes the id followed by the text "null", for example "abc" + null
            // gives "abcnull".
            if (imageFile.exists() && imageFile.length() > 0) {
                url = Uri.fromFile(new File(videoInfo.coverImagePath)).toString();
            }
            Log.d(TAG, "buildCoverImage url:" + url);
            // Reloading is skipped when the same id-plus-url key is already stored under the keyed
            // tag. This check also requires the view's default tag to be non-null.
            if (coverIcon.getTag() != null && !TextUtils.isEmpty(videoInfo.id) &&
                    (videoInfo.id + url).equals(coverIcon.getTag(R.id.upload_video_item_thumbnail))) {
                Log.d(TAG, "buildCoverImage return");
                return;
            }
            // A succeeded task keeps whatever cover is already shown.
            if (videoInfo.state == 3) {
                return;
            }
            Log.d(TAG, "buildCoverImage load url:" + url);
            coverIcon.setTag(R.id.upload_video_item_thumbnail, videoInfo.id + url);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(getResources().getColor(R.color.ugc_default_video_cover_color));
            // The solid GradientDrawable in the default cover color is passed along with the url,
            // and 3 dp is converted to pixels for the call.
            ImageBinder.loadDrawable(coverIcon, DensityUtils.dpToPx(3.0F), url, gradientDrawable);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void showWaiting() {
        Log.d(TAG, "updateWaiting");
        // The circle is filled to 100 and then hidden, so it shows full if a later state reveals
        // it without setting progress.
        circleProgress.setProgress(100f);
        circleProgress.setVisibility(View.GONE);
        blackLayer.setVisibility(View.GONE);
        titleText.setText(getContext().getResources().getString(R.string.ugc_feed_header_waiting));
        ViewUtils.setVisibility(progressText, View.GONE);
        waveView.setVisibility(View.GONE);
        waveView.setShowWave(false);
        successIcon.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        iconLayer.setVisibility(View.GONE);
        ViewUtils.setVisibility(coverIcon, View.VISIBLE);
    }

    private void showInitState() {
        Log.d(TAG, "updateInitState");
        titleText.setText(getContext().getResources().getString(R.string.ugc_feed_header_processing));
        circleProgress.setProgress(0f);
        circleProgress.setVisibility(View.GONE);
        blackLayer.setVisibility(View.GONE);
        ViewUtils.setVisibility(progressText, View.GONE);
        waveView.setVisibility(View.GONE);
        waveView.setShowWave(false);
        successIcon.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        iconLayer.setVisibility(View.GONE);
        ViewUtils.setVisibility(coverIcon, View.VISIBLE);
    }

    private void showProcessing(UgcVideoInfo videoInfo) {
        Log.d(TAG, "updateProcessing");
        titleText.setText(getContext().getResources().getString(R.string.ugc_feed_header_processing));
        // composeProgress is measured against the maximum of 100 set in the constructor, while
        // progress elsewhere is a 0 to 1 fraction.
        circleProgress.setProgress(videoInfo.composeProgress);
        circleProgress.setVisibility(View.VISIBLE);
        blackLayer.setVisibility(View.VISIBLE);
        ViewUtils.setVisibility(progressText, View.GONE);
        waveView.setVisibility(View.GONE);
        waveView.setShowWave(false);
        successIcon.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        iconLayer.setVisibility(View.GONE);
        ViewUtils.setVisibility(coverIcon, View.VISIBLE);
    }

    private void showUploading(UgcVideoInfo videoInfo) {
        if (videoInfo != null) {
            Log.d(TAG, "updateUploading progress:" + videoInfo.progress);
            circleProgress.setProgress(100f);
            circleProgress.setVisibility(View.GONE);
            blackLayer.setVisibility(View.GONE);
            // progress is a 0 to 1 fraction: 0.456 becomes 45 after truncation and shows "45%".
            // The wave and the text are turned on only from 1% up; below that, their visibility
            // stays as it was.
            int percentage = (int) (videoInfo.progress * 100);
            String percentageStr = percentage + "%";
            waveView.setVisibility(View.VISIBLE);
            progressText.setText(percentageStr);
            titleText.setText(getContext().getResources().getString(R.string.ugc_feed_header_title));
            if (percentage > 0) {
                waveView.setShowWave(true);
                ViewUtils.setVisibility(progressText, View.VISIBLE);
            }
            animateWaterLevel(videoInfo.progress);
            successIcon.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            iconLayer.setVisibility(View.GONE);
        }
    }

    private void showSuccess(UgcVideoInfo videoInfo) {
        Log.d(TAG, "updateSuccess");
        if (videoInfo != null) {
            titleText.setText(getContext().getResources().getString(R.string.ugc_feed_header_success));
            progressText.setVisibility(View.GONE);
            waveView.setVisibility(View.GONE);
            waveView.setShowWave(false);
            playSuccessAnimation();
            deleteButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            iconLayer.setVisibility(View.GONE);
        }
    }

    private void showFailed(UgcVideoInfo videoInfo, int stringId) {
        Log.d(TAG, "updateFailed");
        if (videoInfo != null) {
            circleProgress.setProgress(0f);
            circleProgress.setVisibility(View.GONE);
            blackLayer.setVisibility(View.GONE);
            titleText.setText(getContext().getResources().getString(stringId));
            progressText.setVisibility(View.GONE);
            if (null != waterAnimator) {
                // Cancelling stops a running rise from changing the level after the failed layout
                // is shown.
                waterAnimator.cancel();
            }
            waveView.setVisibility(View.GONE);
            waveView.setShowWave(false);
            successIcon.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            iconLayer.setVisibility(View.VISIBLE);
        }
    }

    private void animateWaterLevel(float progress) {
        if (null != waterAnimator) {
            waterAnimator.cancel();
        }
        // Animates from the wave's current level. A decrease is applied at once, with no
        // animation.
        float startRatio = waveView.getWaterLevelRatio();
        float differ = progress - startRatio;
        if (differ < 0) {
            waveView.setWaterLevelRatio(progress);
            return;
        }
        // No target object is given, so this animator only supplies a 0 to 1 fraction for the
        // listener.
        waterAnimator = ObjectAnimator.ofFloat(0, 1);
        // The duration is 5000 ms per full unit of progress: a rise from 0.2 to 0.6 (differ 0.4)
        // lasts 100 × 0.4 × 50 = 2000 ms.
        waterAnimator.setDuration((long) (100 * differ * 50f));
        waterAnimator.addUpdateListener(animation -> updateWaterLevel(differ, startRatio, animation));
        waterAnimator.start();
    }

    private void updateWaterLevel(float differ, float startRatio, ValueAnimator animation) {
        // Updates only while the wave view's task id matches the bound task, because the row can
        // be rebound to another task during the animation.
        if (waveView.getTaskId() == videoInfo.id) {
            // For example, start 0.2, differ 0.4 and fraction 0.5 give 0.2 + 0.5 × 0.4 = 0.4.
            float waterLevel = startRatio + animation.getAnimatedFraction() * differ;
            waveView.setWaterLevelRatio(waterLevel);
            // At a full level the amplitude drops to 0, which flattens the wave; below full, an
            // amplitude of 0.01 keeps it moving.
            if (waterLevel >= 1.0f) {
                waveView.setAmplitudeRatio(0f);
            } else {
                waveView.setAmplitudeRatio(0.01f);
            }
        }
    }

    private void playSuccessAnimation() {
        // Pre-Lollipop devices get the icon at once, with no animation.
        if (DeviceUtils.isPreLollipop()) {
            successIcon.setVisibility(View.VISIBLE);
            return;
        }
        successAnimator = ValueAnimator.ofFloat(0, 1);
        successAnimator.setDuration(300);
        successAnimator.setInterpolator(AnimationUtils2.getInterpolator(AnimationUtils2.InterpolatorType.EaseOutBack));
        successAnimator.addUpdateListener(animation -> updateSuccessAnimation(animation));
        successAnimator.addListener(new SimpleAnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The icon becomes visible only when the animation starts, so its first visible
                // frame already uses the animated scale and rotation.
                successIcon.setVisibility(View.VISIBLE);
            }
        });
        successAnimator.start();
    }


    private void updateSuccessAnimation(ValueAnimator animation) {
        // The icon turns from 180 degrees to 0 while its scale grows from 0 to 1; at fraction 0.5
        // it sits at 90 degrees and half size.
        successIcon.setRotation((1 - animation.getAnimatedFraction()) * 180);
        successIcon.setScaleX(animation.getAnimatedFraction());
        successIcon.setScaleY(animation.getAnimatedFraction());
    }

    /**
     * Receives the row's bound task when its success icon is tapped.
     */
    public interface SuccessClickListener {
        void onSuccessClickListener(UgcVideoInfo videoInfo);
    }
}
