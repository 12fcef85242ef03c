/*
 * Drives the on-screen controls of a fullscreen video player: it inflates a layout with a title
 * bar, control layout, seek bar, loading indicator and a thin bottom progress bar, and shows or
 * hides those views as the player reports state changes. A private Handler carries the timed UI
 * work. While the controls show, it refreshes the seek bar about once per playback second and
 * fades the controls out after a timeout. While they are hidden, it refreshes the bottom bar
 * instead. A touch on the bottom area toggles the controls. Once a drag passes a threshold, it
 * becomes a brightness gesture (left half), a volume gesture (right half) or a horizontal seek
 * gesture, which ends when the finger lifts. Progress, seeking and quality lookups read the core
 * that attachCore supplies, and many paths do nothing until it is set.
 */
package com.uc.vmlite.mediaplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.uc.vmlite.R;
import com.uc.vmlite.mediaplayer.mode.VideoInfo;
import com.uc.vmlite.mediaplayer.net.DisplayUtil;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.utils.AnimationUtils2;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class FullscreenController extends PlayerBase implements View.OnClickListener, PlayerUi, QualityDialog.QualityProvider {

    /**
     * Message codes that ControllerHandler.handleMessage switches on; only their distinctness
     * matters.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SHOW_LOADING = 3;
    private static final int HIDE_LOADING = 4;
    private static final int SHOW_BOTTOM_PROGRESS = 5;
    private static final int SHOW_BUFFERING = 262;
    private static final int HIDE_BUFFERING = 263;

    private String tag = FullscreenController.class.getSimpleName();

    private FrameLayout bottomBar;
    private View titleBar, controlLayout, loadingLayout, maskView;
    private ImageView turnButton;
    private SeekBar seekBar;
    private TextView titleText, durationText, playedText;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private ProgressBar bottomProgress;
    private TextView percentText;

    private AudioManager audioManager = null;
    private int maxVolume = 0, currentVolume = 0;
    private TextView soundHintText;
    private QualityDialog popup = null;
    /**
     * Anchor of the current drag, moved to the latest point whenever a gesture step is applied, so
     * each move measures its delta from the last applied step rather than from the first touch.
     */
    private float touchStartX = 0, touchStartY = 0;
    /**
     * Both levels use a 0–1000 scale and are clamped to it in the move handler; for example, a
     * system brightness of 204 becomes a brightness level of 800.
     */
    private float soundLevel, brightnessLevel;
    /**
     * At most one of these is set per touch, because they are chosen only in the block that runs
     * while all three are false; ACTION_UP clears them all.
     */
    private boolean brightnessGesture, volumeGesture, seekGesture;
    /**
     * Seek target in milliseconds last shown during a seek drag; commitSeek sends it to the
     * player.
     */
    private long seekPosition;
    /**
     * Seek target as a per-mille fraction of durationMs, kept between 0 and 1000 while dragging.
     */
    private float seekFraction;

    /**
     * Last brightness (0–255) passed to setBrightness; the drag handler compares new values
     * against it so that only changes in the drag's direction are applied.
     */
    private int brightness;

    /**
     * Pixel distance a drag must cover on either axis before a brightness, volume or seek gesture
     * starts.
     */
    private int seekDistance;

    private Context context;
    private PlayerCore player;
    private ControllerHandler handler;
    private View rootView, noNetworkView;
    private ImageView playButton;
    private TextView qualityListView;
    private TextView switchQualityView;

    /**
     * Logical shown state, changed only by showControls, hideControls and the seek-bar release; it
     * decides whether the handler keeps the seek-bar loop or the bottom-bar loop running.
     */
    private boolean controlsShowing;
    /**
     * True while the seek-bar thumb is being dragged; updateProgress returns early then so it does
     * not move the thumb under the finger.
     */
    private boolean userSeeking;

    /**
     * Pixel distance the title bar slides up and the control layout slides down during the show
     * and hide animations.
     */
    private int slideDistance;

    //屏幕高宽
    private int screenHeight;
    /**
     * Screen size is read lazily when the first gesture starts and stays zero until then.
     */
    private int screenWidth;
    /**
     * Duration captured when a seek gesture starts; as a float it keeps the per-mille target math
     * in floating point.
     */
    private float durationMs;

    @Override
    public View getView() {
        // Null when inflation failed in initView.
        return rootView;
    }

    /**
     * Reads the drag threshold and slide distance from dimension resources and builds the views at
     * once; the player core arrives later through attachCore.
     */
    public FullscreenController(Context context) {
        this.context = context;
        seekDistance = context.getResources().getDimensionPixelSize(R.dimen.touch_seek_distance);
        slideDistance = context.getResources().getDimensionPixelSize(R.dimen.general_size_50dp);
        initView();
    }

    @Override
    public void attachCore(PlayerCore core) {
        this.player = core;
    }


    /**
     * Holds the controller only weakly, so delayed messages still queued do not keep it reachable;
     * a message that arrives after it has been collected is dropped.
     */
    private static class ControllerHandler extends Handler {
        private WeakReference<FullscreenController> controllerRef;

        private ControllerHandler(FullscreenController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            FullscreenController controller = controllerRef.get();
            if (controller == null) return;
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    controller.hideControls();
                    break;
                case SHOW_PROGRESS:
                    pos = controller.updateProgress();
                    controller.setControlsVisibility(View.VISIBLE);
                    // Reschedules only while the controls show, no thumb drag is in progress and
                    // the player is playing, so the loop stops by itself once any of these
                    // changes.
                    if (!controller.userSeeking && controller.controlsShowing && controller.player != null && controller
                            .player.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick with the next whole second of playback: at position
                        // 12 340 ms the delay is 1000 − 340 = 660 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    // Re-enables the buttons and seek bar that onLoading disabled.
                    controller.setControlsEnabled(true);
                    break;
                case SHOW_BUFFERING:
                    controller.showBufferingPercent();
                    break;
                case HIDE_BUFFERING:
                    controller.hideBufferingPercent();
                    break;
                case HIDE_LOADING:
                    controller.loadingLayout.setVisibility(View.INVISIBLE);
                    controller.switchQualityView.setVisibility(View.GONE);
                    break;
                case SHOW_LOADING:
                    controller.loadingLayout.setVisibility(View.VISIBLE);
                    break;
                // Thin-bar loop, started when the hide animation ends and removed by
                // stopBottomProgress when the controls fade back in.
                case SHOW_BOTTOM_PROGRESS:
                    if (controller.bottomProgress != null) {
                        controller.bottomProgress.setVisibility(View.VISIBLE);
                    }
                    pos = controller.updateBottomProgress();
                    // Continues only while the controls are hidden and playback runs.
                    if (!controller.controlsShowing && controller.player != null && controller.player.isPlaying()) {
                        msg = obtainMessage(SHOW_BOTTOM_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Builds the view tree once. An inflation failure, including running out of memory, leaves
     * rootView null and returns before any view lookup, so every view field stays null in that
     * case.
     */
    private void initView() {
        Logger.debug(tag, "onCreate");
        handler = new ControllerHandler(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            rootView = inflater.inflate(R.layout.player_fullscreen_controller_view, null);
        } catch (Exception e) {
            if (Logger.DEBUG)
                e.printStackTrace();
        } catch (OutOfMemoryError e) {
            if (Logger.DEBUG)
                e.printStackTrace();
        }
        if (rootView == null) return;
        bottomBar = (FrameLayout) rootView.findViewById(R.id.bottom_view);
        // The bottom area takes focus and receives every touch gesture through touchListener.
        bottomBar.setFocusable(true);
        bottomBar.setFocusableInTouchMode(true);
        bottomBar.requestFocus();
        bottomBar.setOnTouchListener(touchListener);
        bindControllerViews(rootView);
        initSoundView();
        playButton = (ImageView) rootView.findViewById(R.id.play_btn);
        noNetworkView = rootView.findViewById(R.id.no_network_view);
        playButton.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);

        // Playback overlays start hidden until a state callback shows them.
        playButton.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.INVISIBLE);
        qualityListView = (TextView) rootView.findViewById(R.id.quality_list);
        qualityListView.setVisibility(View.GONE);
        qualityListView.setOnClickListener(this);
        switchQualityView = (TextView) rootView.findViewById(R.id.switch_quality);
        switchQualityView.setVisibility(View.GONE);
    }

    /**
     * Looks up the title bar, control layout, loading, mask and seek views and wires their
     * listeners. Both the seek bar and the bottom bar use a maximum of 1000, so their progress is
     * per-mille of the duration.
     */
    private void bindControllerViews(View view) {
        Logger.debug(tag, "initControllerView");
        titleBar = view.findViewById(R.id.title_part);
        controlLayout = view.findViewById(R.id.control_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        maskView = view.findViewById(R.id.mask_view);
        turnButton = (ImageView) view.findViewById(R.id.turn_button);
        turnButton.requestFocus();
        turnButton.setOnClickListener(this);
        view.findViewById(R.id.scale_button).setOnClickListener(this);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setMax(1000);
        durationText = (TextView) view.findViewById(R.id.duration);
        playedText = (TextView) view.findViewById(R.id.has_played);
        titleText = (TextView) view.findViewById(R.id.title);
        formatBuilder = new StringBuilder();
        // This Formatter writes into formatBuilder, which formatTime clears and reuses on each
        // call.
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        bottomProgress = (ProgressBar) view.findViewById(R.id.bottom_pb);
        bottomProgress.setMax(1000);

        percentText = (TextView) view.findViewById(R.id.percent);
        percentText.setVisibility(View.GONE);

        // The root view has no window yet, so titleBar.isShown() is false here and this call takes
        // the fade-in branch.
        setControlsVisibility(View.VISIBLE);
    }

    /**
     * Caches the STREAM_MUSIC maximum and current volume used by the volume gesture; in this class
     * currentVolume changes afterwards only through setSystemVolume.
     */
    private void initSoundView() {
        Logger.debug(tag, "initSoundView");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //最大音量
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //当前音量
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundHintText = (TextView) rootView.findViewById(R.id.video_sound_hint);
        soundHintText.setVisibility(View.GONE);
    }

    @Override
    public void onAttached() {
        if (rootView == null) {
            if (player != null) {
                // Runs only when inflation failed and there are no controls; it passes a fixed
                // size pair to the attached player.
                player.setVideoSize(4099, 4353);
            }
        }
    }


    private void showSoundHint(float sound) {
        // The level is on the 0–1000 scale, so dividing by 10 gives a percentage: 735 shows as
        // 73%.
        soundHintText.setText(context.getString(R.string.player_voice) + (int) (sound / 10) + "%");
    }


    /**
     * 获取音量
     */
    private float getVolumeLevel() {
        // A stream that reports no volume range would otherwise divide by zero.
        if (maxVolume == 0) return 0;
        // Maps the stream volume to 0–1000: 7 of 15 gives 7000 / 15 ≈ 466.7.
        float percentage = (float) (currentVolume * 1000) / maxVolume;
        return percentage;
    }


    /**
     * 设置亮度
     */
    private void setBrightness(int brightness, int percentage) {
        // Stores the requested value, writes it to the system setting, then reads the setting back
        // so the window uses what the system actually holds.
        this.brightness = brightness;
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
        //获取当前亮度
        brightness = Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
        // The context must be an Activity; any other context makes this cast throw.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // Converts 0–255 to the window's 0–1 scale: 255 gives 1.0. A value of 0, or the −1
        // read-back default, fails the range check, and the window keeps its previous brightness.
        float lightness = brightness / 255.0f;
        if (lightness > 0 && lightness <= 1.0f) {
            lp.screenBrightness = lightness;
        }
        ((Activity) context).getWindow().setAttributes(lp);
        // The caller computes the percentage from the 0–1000 level.
        soundHintText.setText(context.getString(R.string.player_light) + percentage + "%");
    }


    /**
     * 获取亮度
     */
    private int getScreenBrightness() {
        // Returns −1 when the setting cannot be found.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }


    private long getPlayerPosition() {
        return player.getCurrentPosition();
    }

    private long getPlayerDuration() {
        return player.getDuration();
    }

    /**
     * Played fraction in per-mille: 30 000 ms of 120 000 ms gives 250. It returns −1 when the
     * duration is unknown (zero or less), and the drag handler then does not start a seek gesture.
     */
    private int getPlayerPercent() {
        int duration = player.getDuration();
        if (duration > 0) {
            return (int) (player.getCurrentPosition() * 1000L / duration);
        }
        return -1;
    }


    /**
     * Records the seek target and mirrors it in the hint text, the played-time text and the seek
     * bar, without seeking the player yet.
     */
    private void updateSeekDisplay(int duration, long position) {
        this.seekPosition = position;
        int newposition = (int) position;
        try {
            String currentPosStr = formatTime(newposition);
            String totalTime = formatTime(duration);
            if (soundHintText != null) {
                soundHintText.setText(currentPosStr + "/" + totalTime);
            }
            if (playedText != null) {
                playedText.setText(currentPosStr);
            }
            // Divides by the player's current duration, not by the duration argument. If that
            // duration is zero, the long division throws and the catch skips the seek-bar update.
            long pos = 1000L * position / getPlayerDuration();
            seekBar.setProgress((int) pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks to the last target shown during the drag, then refreshes the bars from the player.
     */
    private void commitSeek() {
        player.seekTo((int) seekPosition);
        updateProgress();
    }

    /**
     * True while a show or hide animation runs; toggleControls ignores taps during that time, so a
     * second tap cannot start the opposite animation midway.
     */
    private boolean animating = false;

    /**
     * 切换控制栏，显示或隐藏
     */
    private void toggleControls() {
        if (animating) return;
        // Decides from controlLayout's actual visibility, not from the controlsShowing flag.
        int visibility = getControlsVisibility();
        if (visibility == View.VISIBLE) {
            hideControls();
        } else {
            showControlsTimed();
        }
    }


    private void setSystemVolume(final int volume) {
        //设置系统音量
        if (audioManager != null) {
            // Flag 0 applies the volume without showing the system volume UI; currentVolume
            // follows so the gesture can compare against it.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            currentVolume = volume;
        }
    }

    /**
     * Enable/disable buttons and seekbar.
     */
    public void setControlsEnabled(boolean enabled) {
        // Only enabled state changes here; visibility is handled by setControlsVisibility.
        titleBar.setEnabled(enabled);
        controlLayout.setEnabled(enabled);
        if (turnButton != null) {
            turnButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }

    @Override
    public void onInit() {
        setControlsVisibility(View.VISIBLE);
        // The loading view is shown through the handler, so it takes effect after messages already
        // queued.
        showLoading();
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoading() {
        setControlsVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        showLoading();
        // Buttons stay disabled until a SHOW_PROGRESS message re-enables them.
        setControlsEnabled(false);
    }

    @Override
    public void onStart() {
        if (player == null) return;
        // Only core type 0 hides the loading view when playback starts; for other core types this
        // callback leaves it as it is.
        if(player.getCoreType()==0){
            hideLoading();
        }
    }

    @Override
    public void onPlaying() {
        Logger.info(tag, "playingState");
        noNetworkView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        setControlsEnabled(true);
        showControlsTimed();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError() {
        // The toast appears only when the network is down; the no-network view, which accepts
        // clicks, is shown either way.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showShortRes(R.string.g_network_error);
        }
        hideLoading();
        noNetworkView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        hideControls();
    }


    @Override
    public void onPause() {
        Logger.debug(tag, "pauseState");
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        turnButton.setImageResource(R.drawable.player_play);
    }

    /**
     * Acts only on a real transition: VISIBLE while the title bar is not shown, or GONE while it
     * is. Any other value, including INVISIBLE, does nothing.
     */
    public void setControlsVisibility(int visibility) {
        if (visibility == View.VISIBLE && !titleBar.isShown()) {
            AnimationUtils2.fadeIn(300L, new Runnable() {
                @Override
                public void run() {
                    animating = true;
                }
            }, new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    // Slides both bars in as the value rises: at 0.5 the title bar sits at
                    // −slideDistance / 2 and the mask is half opaque.
                    ViewHelper.setTranslationY(titleBar, -slideDistance * (1 - alpha));
                    ViewHelper.setTranslationY(controlLayout, slideDistance * (1 - alpha));
                    ViewHelper.setAlpha(maskView, alpha);
                }
            });
            // Starting offsets are applied at once so the views are already off their resting
            // place when they become visible.
            ViewHelper.setTranslationY(titleBar, -slideDistance);
            ViewHelper.setTranslationY(controlLayout, slideDistance);
            ViewHelper.setAlpha(maskView, 0.0f);
            titleBar.setVisibility(visibility);
            controlLayout.setVisibility(visibility);
            // The thin bar is stopped and hidden while the full controls show.
            stopBottomProgress();
        } else if (visibility == View.GONE && titleBar.isShown()) {
            // An open quality dialog is closed along with the controls.
            if (popup != null) {
                popup.dismissDialog();
            }
            // The same helper drives the hide animation; the update listener inverts the value,
            // sliding the bars outward and fading the mask from 1 to 0.
            AnimationUtils2.fadeIn(300L, new Runnable() {
                @Override
                public void run() {
                    animating = true;
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Views are set to GONE only after the animation ends, and only then does the
                    // bottom-bar loop start.
                    titleBar.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    ViewHelper.setAlpha(maskView, 0.0f);
                    startBottomProgress();
                    animating = false;
                }
            }, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    ViewHelper.setTranslationY(titleBar, slideDistance * (0 - alpha));
                    ViewHelper.setTranslationY(controlLayout, slideDistance * alpha);
                    ViewHelper.setAlpha(maskView, 1 - alpha);
                }
            });
        }
    }

    public int getControlsVisibility() {
        // Reports only controlLayout; titleBar is switched together with it in
        // setControlsVisibility.
        return controlLayout.getVisibility();
    }

    @Override
    public void onStop() {
        hideLoading();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showShortRes(R.string.g_network_error);
        }
        setControlsEnabled(true);
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        turnButton.setImageResource(R.drawable.player_play);
    }

    @Override
    public void onRelease() {
        hideControls();
        hideLoading();
        playButton.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        // Resets both bars and the played time to zero for the next playback.
        seekBar.setProgress(0);
        bottomProgress.setProgress(0);
        playedText.setText("00:00");
    }

    @Override
    public void onSeeking() {
        // Goes through the handler so the buffering display changes in order with the other queued
        // UI messages.
        handler.sendEmptyMessage(SHOW_BUFFERING);
    }

    @Override
    public void onSeekComplete() {
        handler.sendEmptyMessage(HIDE_BUFFERING);
    }

    @Override
    public void onBuffering() {
        playButton.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void showTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isControlsVisible() {
        return false;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (player != null && percentText != null) {
            // Percent text appears only for core type 2.
            if (player.getCoreType() == 2) {
                percentText.setVisibility(View.VISIBLE);
                // Each update also queues SHOW_LOADING for this core type.
                percentText.setText(context.getString(R.string.player_loading) + "" + percent + "%");
                showLoading();
            }
        }
    }

    /**
     * Unlike onBufferingUpdate, this reads the percentage from the player itself and queues the
     * loading view for every core type; the percent text applies only to type 2.
     */
    private void showBufferingPercent() {
        if (player != null && percentText != null) {
            if (player.getCoreType() == 2) {
                int percent = (int) player.getBufferPercentage();
                Logger.debug(tag, "setProgress percent = " + percent);
                percentText.setVisibility(View.VISIBLE);
                percentText.setText(context.getString(R.string.player_loading) + "" + percent + "%");
            }
            showLoading();
        }
    }

    /**
     * Hides the percent text and queues the loading view to be hidden.
     */
    private void hideBufferingPercent() {
        if (percentText == null) {
            return;
        }
        percentText.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void showMessage(String msg) {
    }


    private void showLoading() {
        Logger.info(tag, "showLoading");
        handler.sendEmptyMessage(SHOW_LOADING);
    }

    private void hideLoading() {
        handler.sendEmptyMessage(HIDE_LOADING);
    }

    /**
     * Removing SHOW_PROGRESS stops the seek-bar loop at once; the bottom-bar loop starts when the
     * hide animation finishes.
     */
    private void hideControls() {
        if (controlsShowing) {
            handler.removeMessages(SHOW_PROGRESS);
            setControlsVisibility(View.GONE);
            controlsShowing = false;
        }
    }

    private void showControlsTimed() {
        // 3000 ms before FADE_OUT hides the controls.
        showControls(3000);
    }

    /**
     * Refreshes progress and moves focus only on a hidden-to-shown change. A nonzero timeout
     * replaces any pending FADE_OUT; with 0, no new fade is queued and a pending one stays in
     * place.
     */
    private void showControls(int timeout) {
        if (!controlsShowing) {
            updateProgress();
            //set focus to play/pause button(turn button)
            if (turnButton != null) {
                turnButton.requestFocus();
            }
        }
        updatePlayButton();
        controlsShowing = true;
        // Sent on every call; the handler makes the controls visible, enables them and starts the
        // per-second refresh.
        handler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = handler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    private void updatePlayButton() {
        if (player != null && player.isPlaying()) {
            turnButton.setImageResource(R.drawable.player_pause);
        } else {
            turnButton.setImageResource(R.drawable.player_play);
        }
    }

    @Override
    public void onClick(View v) {
        // The turn and play buttons only re-show the controls here.
        if (v.getId() == R.id.turn_button) {
            showControlsTimed();
        } else if (v.getId() == R.id.play_btn) {
            showControlsTimed();
        } else if (v.getId() == R.id.quality_list) {
            if (player == null) return;
            // Re-arms the auto-hide timer so the controls do not vanish while the dialog opens.
            showControlsTimed();

            // 列表弹窗
            popup = new QualityDialog(context);
            // The dialog gets its quality entries through getQualities.
            popup.setProvider(this);
            // show reports whether a list was shown, and only then does the arrow switch to the
            // close icon. The dismiss listener clears popup and puts back the open icon.
            boolean hasList = popup.show(player.getQuality(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    popup = null;
                    Drawable drawable_open = context.getResources().getDrawable(R.drawable.player_quality_list_open);
                    // Drawables passed to setCompoundDrawables need explicit bounds, so the
                    // intrinsic size is used.
                    drawable_open.setBounds(0, 0, drawable_open.getIntrinsicWidth(), drawable_open.getIntrinsicHeight());
                    qualityListView.setCompoundDrawables(null, null, drawable_open, null);
                }
            });
            if (hasList) {
                Drawable drawable_open = context.getResources().getDrawable(R.drawable.player_quality_list_close);
                drawable_open.setBounds(0, 0, drawable_open.getIntrinsicWidth(), drawable_open.getIntrinsicHeight());
                qualityListView.setCompoundDrawables(null, null, drawable_open, null);
            }
        }
        // Every click, whichever branch ran, ends by passing the clicked view to the attached
        // player's setRenderView.
        if (player != null) {
            player.setRenderView(v);
        }
    }

    /**
     * Returns the playback position that the handler uses to time its next tick. It returns 0 when
     * no player is attached or the thumb is being dragged.
     */
    private int updateProgress() {
        if (player == null || userSeeking) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null && player.isPlaying()) {
            if (duration > 0) {
                if (player.isPlaying()) {
                    // Position in per-mille of the duration: 45 000 ms of 180 000 ms gives 250.
                    long pos = (long) (position * 1000L * 1.0f / duration);
                    seekBar.setProgress((int) pos);
                    if (playedText != null) {
                        playedText.setText(formatTime(position));
                    }
                }
            }
            int percent = player.getBufferPercentage();
            // Buffer percentage 0–100 scaled to the bar's 0–1000; 99 or more fills the bar
            // completely.
            seekBar.setSecondaryProgress(percent >= 99 ? 1000 : percent * 10);
        }
        // The duration text is refreshed even when playback is paused.
        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
        return position;
    }

    /**
     * Same per-mille math as updateProgress, but for the thin bar and without any text.
     */
    private int updateBottomProgress() {
        if (player == null) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (bottomProgress != null && player.isPlaying()) {
            if (duration > 0) {
                if (player.isPlaying()) {
                    long pos = (long) (position * 1000L * 1.0f / duration);
                    bottomProgress.setProgress((int) pos);
                }
            }
            int percent = player.getBufferPercentage();
            bottomProgress.setSecondaryProgress(percent >= 99 ? 1000 : percent * 10);
        }
        return position;
    }

    private void startBottomProgress() {
        if (handler != null) {
            handler.sendEmptyMessage(SHOW_BOTTOM_PROGRESS);
        }
    }

    private void stopBottomProgress() {
        if (handler != null) {
            handler.removeMessages(SHOW_BOTTOM_PROGRESS);
        }
        if (bottomProgress != null) {
            bottomProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every ACTION_DOWN toggles the controls, including the start of a drag. The listener returns
     * true for all events so it keeps receiving MOVE and UP.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                toggleControls();
                touchStartX = event.getX();
                touchStartY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float curRawX = event.getX();
                float curRawY = event.getY();
                float deltaX = curRawX - touchStartX;
                float deltaY = curRawY - touchStartY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                //亮度调节
                if (brightnessGesture) {
                    // Vertical distance in per-mille of the screen height: 192 px on a 1920 px
                    // screen adds or subtracts 100.
                    float moveDistance = 1000f * absDeltaY / screenHeight;
                    if (deltaY > 0) {
                        //向下滑动
                        brightnessLevel = brightnessLevel - moveDistance;
                    } else {
                        //向上滑动
                        brightnessLevel = brightnessLevel + moveDistance;
                    }
                    // Maps the level to 0–255: a level of 500 gives 127.
                    int curBrightness = (int) (brightnessLevel * 255 / 1000);
                    // Once the value leaves 0–255, the anchor moves here so the next move measures
                    // from this point.
                    if (curBrightness < 0 || curBrightness > 255) {
                        touchStartY = curRawY;
                    }
                    if (brightnessLevel < 0) {
                        brightnessLevel = 0;
                        curBrightness = 0;
                    }
                    if (brightnessLevel > 1000) {
                        brightnessLevel = 1000;
                        curBrightness = 255;
                    }
                    // Applies only a value that moves in the drag's direction relative to the last
                    // applied brightness. The anchor moves only when a value is applied; otherwise
                    // the next move measures from the older point again.
                    if (deltaY > 0) {
                        if (curBrightness <= brightness) {
                            touchStartY = curRawY;
                            setBrightness(curBrightness, (int) (brightnessLevel / 10));
                        }
                    } else {
                        if (curBrightness >= brightness) {
                            touchStartY = curRawY;
                            setBrightness(curBrightness, (int) (brightnessLevel / 10));
                        }
                    }
                }
                if (volumeGesture) {
                    // Same per-mille scaling as brightness, based on screen height.
                    float moveDistance = 1f * absDeltaY * 1000 / screenHeight;
                    if (deltaY > 0) {
                        //向下滑动
                        soundLevel = soundLevel - moveDistance;
                    } else {
                        //向上滑动
                        soundLevel = soundLevel + moveDistance;
                    }
                    // Maps the level to stream steps: a level of 600 with maxVolume 15 gives 9.
                    int curVolume = (int) (soundLevel * maxVolume / 1000);
                    if (curVolume < 0 || curVolume > maxVolume) {
                        touchStartY = curRawY;
                    }
                    if (soundLevel < 0) {
                        soundLevel = 0;
                        curVolume = 0;
                    }
                    if (soundLevel > 1000) {
                        curVolume = maxVolume;
                        soundLevel = 1000;
                    }
                    if (deltaY > 0) {
                        if (curVolume <= currentVolume) {
                            touchStartY = curRawY;
                            setSystemVolume(curVolume);
                            //更新提示
                            showSoundHint(soundLevel);
                        }
                    } else {
                        if (curVolume >= currentVolume) {
                            touchStartY = curRawY;
                            setSystemVolume(curVolume);
                            //更新提示
                            showSoundHint(soundLevel);
                        }
                    }
                }
                if (seekGesture) {
                    // Horizontal distance in per-mille of the screen width; moving right moves the
                    // target forward.
                    float moveDistance = 1f * absDeltaX * 1000 / screenWidth;
                    if (deltaX > 0) {
                        //快进
                        seekFraction = seekFraction + moveDistance;
                    } else {
                        //后退
                        seekFraction = seekFraction - moveDistance;
                    }
                    // Target time in ms: a fraction of 250 on 120 000 ms gives 30 000.
                    long right = (long) (durationMs * seekFraction / 1000);
                    if (right <= 0 || right >= durationMs) {
                        touchStartX = curRawX;
                    }
                    if (right <= 0) {
                        right = 0;
                        seekFraction = 0;
                    }
                    if (right >= durationMs) {
                        right = (long) durationMs;
                        seekFraction = 1000;
                    }
                    // Forward drags apply only targets at or after the shown position, and
                    // backward drags only targets at or before it.
                    if (deltaX > 0) {
                        if (right >= seekPosition) {
                            touchStartX = curRawX;
                            updateSeekDisplay((int) durationMs, right);
                        }
                    } else {
                        if (right <= seekPosition) {
                            touchStartX = curRawX;
                            updateSeekDisplay((int) durationMs, right);
                        }
                    }
                }
                // The gesture is chosen once per touch, when the drag first passes seekDistance on
                // either axis. A vertical drag picks brightness or volume by which half of the
                // screen the touch began in. A horizontal drag picks seek, but only when the
                // duration is known.
                if (!brightnessGesture && !volumeGesture && !seekGesture && (absDeltaY >= seekDistance || absDeltaX >= seekDistance)) {
                    if (absDeltaY >= absDeltaX) {
                        if (screenHeight == 0) {
                            screenHeight = DisplayUtil.getScreenHeight(context);
                        }
                        if (screenWidth == 0) {
                            screenWidth = DisplayUtil.getScreenWidth(context);
                        }
                        if (touchStartX <= screenWidth / 2) {
                            //亮度调节
                            brightnessGesture = true;
                            brightness = getScreenBrightness();
                            // Integer scaling to 0–1000: a brightness of 204 gives 204 × 1000 /
                            // 255 = 800.
                            brightnessLevel = brightness * 1000 / 255;
                            setBrightness(brightness, (int) (brightnessLevel / 10));
                            soundHintText.setVisibility(View.VISIBLE);
                        } else {
                            //声音调节
                            volumeGesture = true;
                            soundLevel = getVolumeLevel();
                            showSoundHint(soundLevel);
                            soundHintText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Logger.debug(tag, "ACTION_DOWN absX > absY");
                        if (screenWidth == 0) {
                            screenWidth = DisplayUtil.getScreenWidth(context);
                        }
                        // −1 means the duration is unknown, so no seek gesture starts.
                        int percent = getPlayerPercent();
                        if (percent != -1) {
                            seekGesture = true;
                            seekFraction = getPlayerPercent();
                            // The duration is captured once so the drag math uses a fixed value.
                            durationMs = getPlayerDuration();
                            if (deltaX > 0) {
                                //快进
                                updateSeekDisplay((int) durationMs, getPlayerPosition());
                            } else {
                                //后退
                                updateSeekDisplay((int) durationMs, getPlayerPosition());
                            }
                            soundHintText.setVisibility(View.VISIBLE);
                        }
                    }
                    // The player is started whenever a gesture is chosen, whatever its kind.
                    if (player != null) {
                        player.start();
                    }
                    // Later steps measure from where the gesture was chosen.
                    touchStartX = curRawX;
                    touchStartY = curRawY;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A seek gesture commits its target, shows the controls and pauses the player.
                // Every gesture then clears its flag and hides the hint.
                if (seekGesture) {
                    commitSeek();
                    showControlsTimed();
                    if (player != null) {
                        player.pause();
                    }
                }
                brightnessGesture = false;
                volumeGesture = false;
                seekGesture = false;
                soundHintText.setVisibility(View.GONE);
            }
            return true;
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Drops the milliseconds and adds hours only when needed: 3 725 000 ms gives "1:02:05", and
     * 125 000 ms gives "02:05".
     */
    private String formatTime(int ms) {
        int totalSeconds = ms / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to the shared builder, so the builder is cleared before each use.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * newposition and change keep the pending target between callbacks, so the player seeks only
     * once, when the thumb is released.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        int newposition = 0;
        boolean change = false;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (player == null) {
                return;
            }
            // A one-hour timeout keeps the controls up during the drag, and removing SHOW_PROGRESS
            // stops the loop from moving the thumb.
            showControls(3600000);
            userSeeking = true;
            handler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (player == null) {
                return;
            }
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = player.getDuration();
            // Maps the thumb's per-mille progress to ms: 250 on 200 000 ms gives 50 000.
            newposition = (int) ((duration * progress) / 1000L);
            change = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (player == null) {
                return;
            }
            // Seeks only if the user actually moved the thumb; a plain tap leaves the position as
            // it is.
            if (change) {
                player.seekTo(newposition);
                change = false;
                if (playedText != null) {
                    playedText.setText(formatTime(newposition));
                }
            }
            // userSeeking is cleared first so updateProgress does not skip its refresh.
            userSeeking = false;
            updateProgress();
            updatePlayButton();
            showControls(3000);
            controlsShowing = true;
            handler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };


    @Override
    public ArrayList<VideoInfo> getQualities() {
        if (player != null) {
            return player.getVideoList();
        }
        return null;
    }


}
