/*
 * Drives a video player's on-screen controller: it inflates the controller layout, reflects the
 * PlayerCore callbacks (init, loading, playing, pause, stop, buffering, seek) in the play/pause
 * icon, big play button, spinner, seek bar and time labels, and sends seeks, scale modes and
 * clicks back to the core. Taps, gestures and system-bar changes go through showControllerFor,
 * hideController and setControllerVisibility. Timed work runs as numbered messages on
 * ControllerHandler: auto-hide, a roughly once-per-second progress refresh, a clock, and tip and
 * spinner updates. The flags controllerShown, seeking, animating and the inherited lock flag
 * touchDisabled are shared by these paths and gate one another. attachCore is expected before
 * onAttached, and the battery receiver registered during construction is released in onIdle.
 */
package com.uc.vmlite.mediaplayer.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.mediaplayer.net.DisplayUtil;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.mediaplayer.net.VideoUtil;
import com.uc.vmlite.utils.DeviceInfo;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * The core drives this view through the PlayerUi callbacks, and the view drives the core back
 * through seekTo, setVideoLayout and setRenderView. It inherits core, context, seekBar, the time
 * labels, infoText, overlayIcon, playState, coreType, the lock flag touchDisabled and the scale
 * mode defaultMode from GestureOverlay, and gives GestureOverlay's touchListener to the bottom
 * view.
 */
public class MediaControllerView
extends GestureOverlay
implements View.OnClickListener, PlayerUi {
    private String tag = MediaControllerView.class.getSimpleName();
    /**
     * Matches the sticky battery broadcast, so registering against it also delivers the last known
     * battery state at once and the icon is set before the next change.
     */
    private static final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private ImageView nextButton;
    private BatteryReceiver batteryReceiver;
    /**
     * Created first in initFormatter; hide timers, progress refresh, clock and spinner changes all
     * pass through its single message queue.
     */
    private ControllerHandler handler;
    private View rootView;
    private TextView subTitleView;
    private TextView titleText;
    private FrameLayout bottomView;
    private View titleLayout;
    private ImageView turnButton;
    private ImageView playButton;
    private ImageView previousButton;
    private View controlLayout;
    private View loadingLayout;
    private View noNetworkView;
    private TextView batteryTimeView;
    /**
     * True while the user drags the seek bar thumb. While it is set, onSeekCommitted skips its
     * refresh and the message-2 loop stops rescheduling, so periodic updates do not move the thumb
     * under the finger.
     */
    private boolean seeking;
    private ImageView orientationButton;
    private ImageView lockButton;
    private View rightLayout;
    private TextView bufferPercentView;
    /**
     * Whether the full controller is logically shown. It is set before animations finish, so it
     * can differ from the views' visibility. It decides whether a show call refreshes progress at
     * once, lets hideController return early when false, and ends the message-2 loop once cleared.
     */
    private boolean controllerShown;
    /**
     * Turns a drag into one seek: onProgressChanged only records the target, and the core is asked
     * to seek once, when the finger lifts.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Last user-chosen target and whether one was chosen since the last release; setProgress
        // calls from onSeekCommitted arrive with fromUser false and never touch them.
        int seekPosition = 0;
        boolean changed = false;

        // Keeps the controller up for an hour (3600000) while dragging and cancels the pending
        // progress refresh, so the refresh cannot overwrite the thumb position.
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (MediaControllerView.this.core == null) {
                return;
            }
            MediaControllerView.this.showControllerFor(3600000);
            MediaControllerView.this.seeking = true;
            MediaControllerView.this.handler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (MediaControllerView.this.core == null) {
                return;
            }
            if (!fromUser) {
                return;
            }
            // progress is in thousandths of the duration
            this.seekPosition = (int) ((long) MediaControllerView.this.core.getDuration() * progress / 1000L);
            this.changed = true;
        }

        // Commits the seek and writes the target time at once, without waiting for the core to
        // report it. It then restores the normal 3-second auto-hide and restarts the message-2
        // refresh loop that onStartTrackingTouch stopped.
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (MediaControllerView.this.core == null) {
                return;
            }
            if (this.changed) {
                MediaControllerView.this.core.seekTo(this.seekPosition);
                if (MediaControllerView.this.currentTimeText != null) {
                    MediaControllerView.this.currentTimeText.setText(MediaControllerView.this.formatTime(this.seekPosition));
                }
                // Clearing the flag keeps a later tap without movement from seeking again to the
                // old target.
                this.changed = false;
            }
            // seeking must be false before onSeekCommitted runs, or that refresh is skipped.
            MediaControllerView.this.seeking = false;
            MediaControllerView.this.onSeekCommitted();
            MediaControllerView.this.updatePlayButton();
            MediaControllerView.this.showControllerFor(3000);
            MediaControllerView.this.controllerShown = true;
            MediaControllerView.this.handler.sendEmptyMessage(2);
        }
    };
    private boolean animating = false;

    /**
     * All views, the handler and the battery receiver are set up by initFormatter. If inflation
     * fails, rootView stays null and most callbacks below return early on that.
     */
    public MediaControllerView(Context context) {
        super(context);
        initFormatter();
    }

    /**
     * Builds the controller. The handler is created first because later steps and the system-UI
     * callback post to it. Next come the layout, view lookups, volume values and one-time guide.
     * Last, it registers the battery receiver and, on KitKat and later, hides the system bars and
     * listens for them coming back. Inflation errors, out of memory included, are only logged and
     * leave rootView null.
     */
    @Override
    protected void initFormatter() {
        super.initFormatter();
        Logger.log(this.tag, "onCreate");
        this.handler = new ControllerHandler(this);
        LayoutInflater inflate = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            this.rootView = inflate.inflate(R.layout.player_bigger_fullscreen_controller_view, null);
        }
        catch (Exception ex) {
            if (Logger.debugEnabled) {
                ex.printStackTrace();
            }
        }
        catch (OutOfMemoryError out) {
            if (Logger.debugEnabled) {
                out.printStackTrace();
            }
        }
        // Without a layout nothing else can be bound. The battery receiver is then never
        // registered, so onIdle finds batteryReceiver null and skips unregistering.
        if (this.rootView == null) {
            return;
        }
        this.bottomView = (FrameLayout)this.rootView.findViewById(R.id.bottom_view);
        this.bottomView.setFocusable(true);
        this.bottomView.setFocusableInTouchMode(true);
        this.bottomView.requestFocus();
        this.bottomView.setOnTouchListener(touchListener);
        this.bindViews(this.rootView);
        this.initSoundView();
        this.playButton = (ImageView)this.rootView.findViewById(R.id.play_btn);
        this.noNetworkView = this.rootView.findViewById(R.id.no_network_view);
        this.playButton.setOnClickListener(this);
        this.noNetworkView.setOnClickListener(this);
        // Starts with no overlay showing; the spinner is INVISIBLE rather than GONE, so it keeps
        // its place in the layout.
        this.playButton.setVisibility(View.GONE);
        this.noNetworkView.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.INVISIBLE);
        // The guide is offered only for video types 0 and 4, when DeviceInfo.getAvailableStorage
        // reports at least 512000, and on Ice Cream Sandwich or later.
        if ((this.playState == 0 || this.playState == 4)
                && DeviceInfo.getAvailableStorage() >= 512000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String guide = AppConfig.getConfig("guide_player");
            if (guide == null || guide.equals("")) {
                // The flag is written before the stub is inflated, so the guide is attempted at
                // most once while the config keeps a value, even if inflating it throws.
                AppConfig.setConfig("guide_player", "OK");
                try {
                    ViewStub vs = (ViewStub)this.rootView.findViewById(R.id.guide_view);
                    vs.inflate();
                    this.rootView.findViewById(R.id.guide_layout).setVisibility(View.VISIBLE);
                    this.rootView.findViewById(R.id.guide_layout).setOnClickListener(this);
                    ((ImageView)this.rootView.findViewById(R.id.guide_img)).setImageResource(R.drawable.guide_player);
                }
                catch (Exception ex) {
                    if (Logger.debugEnabled) {
                        ex.printStackTrace();
                    }
                }
                catch (OutOfMemoryError out) {
                    if (Logger.debugEnabled) {
                        out.printStackTrace();
                    }
                }
            }
        }
        this.batteryReceiver = new BatteryReceiver();
        this.context.registerReceiver(this.batteryReceiver, batteryFilter);
        // Reacts only when the navigation bar comes back, that is when its hide flag is clear. In
        // lock mode the lock button is slid back in. Unlocked, the controller is shown with the
        // default 3-second timeout, unless an animation is running or it is already marked shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DisplayUtil.toggleHideyBar((Activity) this.context, View.GONE);
            ((Activity) this.context).getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            Logger.log("toggleHideyBar", "visibility = " + visibility);
                            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                                if (MediaControllerView.this.touchDisabled) {
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                                            && MediaControllerView.this.lockButton.isShown()) {
                                        return;
                                    }
                                    MediaControllerView.this.showLockButton();
                                } else {
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                        MediaControllerView.this.showAndAutoHide();
                                        return;
                                    }
                                    if (MediaControllerView.this.animating || MediaControllerView.this.touchDisabled
                                            || MediaControllerView.this.controllerShown) {
                                        return;
                                    }
                                    MediaControllerView.this.showControllerDefault();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Looks up and wires the controller's views. Most lookups are used without a null check, so
     * the layout must contain each id. Every panel starts hidden, and onAttached and the show
     * methods reveal them later.
     */
    private void bindViews(View rootView) {
        Logger.log(this.tag, "initControllerView");
        this.titleLayout = rootView.findViewById(R.id.title_part);
        this.controlLayout = rootView.findViewById(R.id.control_layout);
        this.loadingLayout = rootView.findViewById(R.id.loading_layout);
        this.turnButton = (ImageView)rootView.findViewById(R.id.turn_button);
        this.overlayIcon = (ImageView)rootView.findViewById(R.id.scale_button);
        this.overlayIcon.requestFocus();
        this.overlayIcon.setFocusable(true);
        ImageView backBtn = (ImageView)rootView.findViewById(R.id.back_btn);
        this.turnButton.requestFocus();
        this.turnButton.setFocusable(true);
        this.turnButton.setOnClickListener(this);
        this.overlayIcon.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        this.seekBar = (SeekBar)rootView.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.seekBar instanceof SeekBar) {
                this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
            }
            // A 0..1000 range makes progress a fraction of the duration, whatever the video's
            // length.
            this.seekBar.setMax(1000);
        }
        this.extraText = (TextView)rootView.findViewById(R.id.duration);
        this.currentTimeText = (TextView)rootView.findViewById(R.id.has_played);
        this.titleText = (TextView)rootView.findViewById(R.id.title);
        this.subTitleView = (TextView)rootView.findViewById(R.id.sub_title);
        this.orientationButton = (ImageView)rootView.findViewById(R.id.orientation);
        this.lockButton = (ImageView)rootView.findViewById(R.id.lock);
        this.orientationButton.setOnClickListener(this);
        this.lockButton.setOnClickListener(this);
        this.infoText = (TextView)rootView.findViewById(R.id.controller_tis);
        this.infoText.setVisibility(View.GONE);
        this.rightLayout = rootView.findViewById(R.id.controller_right_layout);
        this.batteryTimeView = (TextView)rootView.findViewById(R.id.battery_and_time);
        this.previousButton = (ImageView)rootView.findViewById(R.id.previous_btn);
        this.previousButton.setOnClickListener(this);
        this.nextButton = (ImageView)rootView.findViewById(R.id.next_btn);
        this.nextButton.setOnClickListener(this);
        this.bufferPercentView = (TextView)rootView.findViewById(R.id.percent);
        this.bufferPercentView.setVisibility(View.GONE);
        this.lockButton.setVisibility(View.GONE);
        this.orientationButton.setVisibility(View.GONE);
        this.rightLayout.setVisibility(View.GONE);
        this.titleLayout.setVisibility(View.GONE);
        this.controlLayout.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    /**
     * Must come before onAttached, which reads the video type from the core; with no core, most
     * callbacks skip their player-dependent work.
     */
    @Override
    public void attachCore(PlayerCore mediaCore) {
        this.core = mediaCore;
    }

    /**
     * Adapts the controls to the video type reported by the core. -1 leaves everything as is.
     * Types 0, 4 and 5 enable previous and next, and all others disable them. Type 2 also hides
     * the seek bar and both time labels, and type 3 only disables seeking. playState is kept so
     * setControlsEnabled can keep type-3 seeking disabled later.
     */
    @Override
    public void onAttached() {
        super.onAttached();
        if (this.rootView == null) {
            if (this.core != null) {
                // When the layout failed to inflate, the core only receives these fixed size
                // values and nothing else is configured.
                this.core.setVideoSize(4099, 4353);
            }
            return;
        }
        if (this.core != null) {
            this.playState = this.core.getVideoType();
            if (this.playState == -1) {
                return;
            }
            if (this.playState == 0 || this.playState == 4 || this.playState == 5) {
                if (this.previousButton != null) {
                    this.previousButton.setEnabled(true);
                }
                if (this.nextButton != null) {
                    this.nextButton.setEnabled(true);
                }
            } else {
                if (this.previousButton != null) {
                    this.previousButton.setEnabled(false);
                }
                if (this.nextButton != null) {
                    this.nextButton.setEnabled(false);
                }
            }
            if (this.playState == 2) {
                this.seekBar.setEnabled(false);
                this.seekBar.setVisibility(View.INVISIBLE);
                this.extraText.setVisibility(View.INVISIBLE);
                this.currentTimeText.setVisibility(View.INVISIBLE);
            }
            if (this.playState == 3) {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Maps a 0..100 charge to one of four icons in 25-point bands: 0-24, 25-49, 50-74, and 75 and
     * up. Bounds are set by hand because setCompoundDrawables, unlike its intrinsic-bounds
     * variant, uses the drawable's own bounds. The icon sits above the battery/time text.
     */
    private void updateBattery(int percent) {
        int resId;
        if (percent < 25) {
            resId = R.drawable.battery_0;
        } else if (percent >= 25 && percent < 50) {
            resId = R.drawable.battery_1;
        } else if (percent >= 50 && percent < 75) {
            resId = R.drawable.battery_2;
        } else {
            resId = R.drawable.battery_3;
        }
        Drawable drawable = this.context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.batteryTimeView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Stores the audio manager and the music stream's maximum and current volume in inherited
     * fields. Any failure is logged and leaves those fields as they were.
     */
    private void initSoundView() {
        Logger.log(this.tag, "initSoundView");
        if (this.context == null) {
            return;
        }
        try {
            this.audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
            this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        catch (Throwable exception) {
            if (Logger.debugEnabled) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * A tap toggles the controller. In lock mode only the lock button toggles: if it is gone,
     * showControlsBriefly slides it in with a 3-second hide (message 5), otherwise it is hidden at
     * once. Unlocked, the choice follows the control bar's current visibility. Taps during an
     * animation are ignored, because hide animations set views GONE only when they end and the
     * visibility would be misread.
     */
    @Override
    protected void onTouchStarted() {
        if (this.animating) {
            return;
        }
        if (this.touchDisabled) {
            if (this.lockButton.getVisibility() == View.GONE) {
                this.showControlsBriefly();
            } else {
                this.hideControlsNow();
            }
        } else if (this.getControllerVisibility() == View.VISIBLE) {
            this.hideController();
        } else {
            this.showControllerDefault();
        }
    }

    /**
     * Enables or disables the panels, play/pause button and seek bar together: disabled while
     * loading, enabled again on play, stop or each progress refresh. For video type 3 the seek bar
     * is left untouched, keeping the disabled state onAttached gave it.
     */
    public void setControlsEnabled(boolean enable) {
        if (this.rootView == null || this.titleLayout == null) {
            return;
        }
        this.titleLayout.setEnabled(enable);
        this.controlLayout.setEnabled(enable);
        this.loadingLayout.setEnabled(enable);
        if (this.turnButton != null) {
            this.turnButton.setEnabled(enable);
        }
        if (this.seekBar != null) {
            if (this.playState == 3) {
                return;
            }
            this.seekBar.setEnabled(enable);
        }
    }

    /**
     * Resets to a fresh load: the spinner is shown only for core type 0, and the no-network and
     * big play views are hidden.
     */
    @Override
    public void onInit() {
        if (this.rootView == null || this.playButton == null) {
            return;
        }
        if (this.coreType == 0) {
            this.showLoading();
        }
        this.noNetworkView.setVisibility(View.GONE);
        this.playButton.setVisibility(View.GONE);
    }

    /**
     * Same as onInit, but it also disables the controls until onPlaying, onStop or a message-2
     * refresh enables them again.
     */
    @Override
    public void onLoading() {
        if (this.rootView == null || this.playButton == null) {
            return;
        }
        this.noNetworkView.setVisibility(View.GONE);
        this.playButton.setVisibility(View.GONE);
        if (this.coreType == 0) {
            this.showLoading();
        }
        this.setControlsEnabled(false);
    }

    /**
     * Only core type 0 gets the spinner from onInit and onLoading, so only that type hides it
     * here. Here the type is read from the core, not from the coreType field.
     */
    @Override
    public void onStart() {
        if (this.core == null) {
            return;
        }
        if (this.core.getCoreType() == 0) {
            this.hideLoading();
        }
    }

    /**
     * Switches the toggle to the pause icon, clears the overlays and hides the controller at once,
     * unless an animation is running. It calls setControllerVisibility directly rather than
     * hideController, so a pending hide timer stays queued and later finds controllerShown false.
     */
    @Override
    public void onPlaying() {
        Logger.log(this.tag, "playingState");
        if (this.rootView == null) {
            return;
        }
        this.turnButton.setImageResource(R.drawable.pause_btn_selector);
        this.noNetworkView.setVisibility(View.GONE);
        this.playButton.setVisibility(View.GONE);
        this.setControlsEnabled(true);
        if (this.animating) {
            return;
        }
        this.setControllerVisibility(View.GONE);
        this.controllerShown = false;
    }

    /**
     * Shows the big play button and keeps the controller up. The auto-hide message is cancelled
     * and the controller is shown without a new timer, so it stays until a tap or another show
     * call arms one again.
     */
    @Override
    public void onPause() {
        Logger.log(this.tag, "pauseState");
        if (this.rootView == null || this.playButton == null) {
            return;
        }
        this.playButton.setVisibility(View.VISIBLE);
        this.noNetworkView.setVisibility(View.GONE);
        this.turnButton.setImageResource(R.drawable.play_btn_selector);
        this.handler.removeMessages(1);
        if (this.animating) {
            return;
        }
        this.setControllerVisibility(View.VISIBLE);
        this.controllerShown = true;
    }

    /**
     * Starts the slide-in animations directly, even when the controller is already visible, and
     * always arms a 3-second hide regardless of core state. animateShowControls leaves the right
     * panel as it is.
     */
    public void showAndAutoHide() {
        if (!this.controllerShown) {
            // Progress is refreshed at once only when the controller was hidden; while it is
            // shown, the message-2 loop keeps it current.
            this.onSeekCommitted();
            if (this.turnButton != null) {
                this.turnButton.requestFocus();
            }
        }
        this.updatePlayButton();
        this.controllerShown = true;
        animateShowControls();
        this.handler.sendEmptyMessage(2);
        Message msg = this.handler.obtainMessage(1);
        this.handler.removeMessages(1);
        this.handler.sendMessageDelayed(msg, 3000);
    }

    private void showLockButton() {
        Animation inAnim = AnimationUtils.loadAnimation(this.context, R.anim.in_from_left);
        inAnim.setFillAfter(true);
        this.lockButton.startAnimation(inAnim);
        this.lockButton.setVisibility(View.VISIBLE);
    }

    /**
     * Animates the controller in or out, deciding from the views' actual visibility, not from
     * controllerShown. Unlocked, VISIBLE acts only when the title is hidden and GONE only when it
     * is shown, so the repeated VISIBLE calls from message 2 do nothing. In lock mode the lock
     * button is handled on its own. Views are set GONE, and the clock stopped, only when the
     * bottom bar's exit animation ends.
     */
    public void setControllerVisibility(int visibility) {
        Logger.log("toggleHideyBar", "setVisibility visibility = " + visibility);
        if (this.touchDisabled) {
            // In lock mode, hiding the full controller slides out everything except the lock
            // button, which stays on screen so the user can still unlock.
            if (visibility == View.GONE && this.titleLayout.isShown()) {
                Animation outTopAnim = AnimationUtils.loadAnimation(this.context, R.anim.out_to_top);
                outTopAnim.setFillAfter(true);
                this.titleLayout.startAnimation(outTopAnim);
                Animation outLeftAnim = AnimationUtils.loadAnimation(this.context, R.anim.out_to_left);
                outLeftAnim.setFillAfter(true);
                this.orientationButton.startAnimation(outLeftAnim);
                if (this.rightLayout.isShown()) {
                    Animation outRightAnim = AnimationUtils.loadAnimation(this.context, R.anim.out_to_right);
                    outRightAnim.setFillAfter(true);
                    this.rightLayout.startAnimation(outRightAnim);
                }
                Animation bottomAnim = AnimationUtils.loadAnimation(this.context, R.anim.out_to_bottom);
                bottomAnim.setFillAfter(true);
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        MediaControllerView.this.animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        MediaControllerView.this.titleLayout.clearAnimation();
                        MediaControllerView.this.controlLayout.clearAnimation();
                        MediaControllerView.this.orientationButton.clearAnimation();
                        MediaControllerView.this.rightLayout.clearAnimation();
                        MediaControllerView.this.stopClockUpdate();
                        MediaControllerView.this.titleLayout.setVisibility(View.GONE);
                        MediaControllerView.this.controlLayout.setVisibility(View.GONE);
                        MediaControllerView.this.orientationButton.setVisibility(View.GONE);
                        MediaControllerView.this.rightLayout.setVisibility(View.GONE);
                        MediaControllerView.this.animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                this.controlLayout.startAnimation(bottomAnim);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    DisplayUtil.toggleHideyBar((Activity) this.context, visibility);
                }
            } else if (visibility == View.VISIBLE && !this.lockButton.isShown()) {
                Animation inLeftAnim = AnimationUtils.loadAnimation(this.context, R.anim.in_from_left);
                inLeftAnim.setFillAfter(true);
                inLeftAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        MediaControllerView.this.animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        MediaControllerView.this.animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                this.lockButton.startAnimation(inLeftAnim);
                this.lockButton.setVisibility(visibility);
            } else if (visibility == View.GONE && this.lockButton.isShown()) {
                Animation outLeftAnim = AnimationUtils.loadAnimation(this.context, R.anim.out_to_left);
                outLeftAnim.setFillAfter(true);
                outLeftAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        MediaControllerView.this.animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        MediaControllerView.this.lockButton.clearAnimation();
                        MediaControllerView.this.lockButton.setVisibility(View.GONE);
                        MediaControllerView.this.animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                this.lockButton.startAnimation(outLeftAnim);
            }
            return;
        }
        // Each panel starts its entry animation, then all become visible at once; fill-after holds
        // each at its end position. The clock loop starts here and stops only in a hide
        // animation's end.
        if (visibility == View.VISIBLE && !this.titleLayout.isShown()) {
            Animation inTopAnim = AnimationUtils.loadAnimation(this.context, R.anim.in_from_top);
            inTopAnim.setFillAfter(true);
            this.titleLayout.startAnimation(inTopAnim);
            Animation inLeftAnim = AnimationUtils.loadAnimation(this.context, R.anim.in_from_left);
            inLeftAnim.setFillAfter(true);
            this.orientationButton.startAnimation(inLeftAnim);
            if (!this.lockButton.isShown()) {
                Animation inLeftAnim2 = AnimationUtils.loadAnimation(this.context, R.anim.in_from_left);
                inLeftAnim2.setFillAfter(true);
                this.lockButton.startAnimation(inLeftAnim2);
            }
            if (!this.rightLayout.isShown()) {
                Animation inRightAnim = AnimationUtils.loadAnimation(this.context, R.anim.in_from_right);
                inRightAnim.setFillAfter(true);
                this.rightLayout.startAnimation(inRightAnim);
            }
            Animation inBottomAnim = AnimationUtils.loadAnimation(this.context, R.anim.in_from_bottom);
            inBottomAnim.setFillAfter(true);
            inBottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    MediaControllerView.this.animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    MediaControllerView.this.animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.controlLayout.startAnimation(inBottomAnim);
            this.startClockUpdate();
            this.titleLayout.setVisibility(visibility);
            this.controlLayout.setVisibility(visibility);
            this.orientationButton.setVisibility(visibility);
            this.lockButton.setVisibility(visibility);
            this.rightLayout.setVisibility(visibility);
            // The system-bar call receives the same visibility, so the bars change together with
            // the controller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayUtil.toggleHideyBar((Activity) this.context, visibility);
            }
        } else if (visibility == View.GONE && this.titleLayout.isShown()) {
            Animation outTopAnim = AnimationUtils.loadAnimation(this.context, R.anim.out_to_top);
            outTopAnim.setFillAfter(true);
            this.titleLayout.startAnimation(outTopAnim);
            Animation outLeftAnim = AnimationUtils.loadAnimation(this.context, R.anim.out_to_left);
            outLeftAnim.setFillAfter(true);
            this.orientationButton.startAnimation(outLeftAnim);
            if (this.lockButton.isShown()) {
                Animation outLeftAnim2 = AnimationUtils.loadAnimation(this.context, R.anim.out_to_left);
                outLeftAnim2.setFillAfter(true);
                this.lockButton.startAnimation(outLeftAnim2);
            }
            if (this.rightLayout.isShown()) {
                Animation outRightAnim = AnimationUtils.loadAnimation(this.context, R.anim.out_to_right);
                outRightAnim.setFillAfter(true);
                this.rightLayout.startAnimation(outRightAnim);
            }
            Animation bottomAnim = AnimationUtils.loadAnimation(this.context, R.anim.out_to_bottom);
            bottomAnim.setFillAfter(true);
            bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    MediaControllerView.this.animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // clearAnimation drops the held fill-after transform before hiding, so the end
                    // offset does not carry over to the next show.
                    MediaControllerView.this.titleLayout.clearAnimation();
                    MediaControllerView.this.controlLayout.clearAnimation();
                    MediaControllerView.this.orientationButton.clearAnimation();
                    MediaControllerView.this.lockButton.clearAnimation();
                    MediaControllerView.this.rightLayout.clearAnimation();
                    MediaControllerView.this.stopClockUpdate();
                    MediaControllerView.this.titleLayout.setVisibility(View.GONE);
                    MediaControllerView.this.controlLayout.setVisibility(View.GONE);
                    MediaControllerView.this.orientationButton.setVisibility(View.GONE);
                    MediaControllerView.this.lockButton.setVisibility(View.GONE);
                    MediaControllerView.this.rightLayout.setVisibility(View.GONE);
                    MediaControllerView.this.animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.controlLayout.startAnimation(bottomAnim);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DisplayUtil.toggleHideyBar((Activity) this.context, visibility);
            }
        }
    }

    /**
     * Reports the bottom control bar's visibility as the controller's. With no bar it answers
     * VISIBLE, so a tap in onTouchStarted tries to hide rather than show.
     */
    public int getControllerVisibility() {
        if (this.controlLayout != null) {
            return this.controlLayout.getVisibility();
        }
        return View.VISIBLE;
    }

    /**
     * Stopped playback: the spinner is hidden, the controls are enabled, and the big play button
     * and play icon are shown. A toast is added when NetworkUtil reports no connection.
     */
    @Override
    public void onStop() {
        if (this.rootView == null || this.playButton == null) {
            return;
        }
        this.hideLoading();
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            ToastUtils.showShortRes(R.string.g_network_error);
        }
        this.setControlsEnabled(true);
        this.playButton.setVisibility(View.VISIBLE);
        this.noNetworkView.setVisibility(View.GONE);
        this.turnButton.setImageResource(R.drawable.play_btn_selector);
    }

    /**
     * Returns to the idle look: controller and spinner hidden, big play button shown.
     */
    @Override
    public void onRelease() {
        if (this.playButton == null || this.noNetworkView == null) {
            return;
        }
        this.hideController();
        this.hideLoading();
        this.playButton.setVisibility(View.VISIBLE);
        this.noNetworkView.setVisibility(View.GONE);
    }

    /**
     * Only hides the big play and no-network views; any buffering spinner comes from
     * onBufferingUpdate or onSeeking.
     */
    @Override
    public void onBuffering() {
        this.playButton.setVisibility(View.GONE);
        this.noNetworkView.setVisibility(View.GONE);
    }

    /**
     * Reports the lock flag, not the orientation or window flags.
     */
    @Override
    public boolean isFullScreen() {
        return this.touchDisabled;
    }

    /**
     * Text goes to the title view; showTitle writes to the subtitle view instead.
     */
    @Override
    public void showMessage(String info) {
        if (this.rootView == null || this.titleText == null) {
            return;
        }
        this.titleText.setText(info);
    }

    @Override
    public void showTitle(String title) {
        if (this.subTitleView != null) {
            this.subTitleView.setText(title);
        }
    }

    /**
     * The spinner is changed through handler messages 3 and 4, so the change runs in order with
     * other queued UI updates. Before initFormatter creates the handler, this does nothing.
     */
    private void showLoading() {
        Logger.log(this.tag, "showLoading");
        if (this.handler == null) {
            return;
        }
        this.handler.sendEmptyMessage(3);
    }

    private void hideLoading() {
        if (this.handler == null) {
            return;
        }
        this.handler.sendEmptyMessage(4);
    }

    /**
     * Cancels the progress loop before hiding, because message 2 would show the controller again.
     * controllerShown is cleared even if the animation call throws. Does nothing when the
     * controller is not marked shown.
     */
    private void hideController() {
        if (this.handler == null) {
            return;
        }
        if (!this.controllerShown) {
            return;
        }
        this.handler.removeMessages(2);
        try {
            this.setControllerVisibility(View.GONE);
        }
        catch (NullPointerException e) {
            if (Logger.debugEnabled) {
                e.printStackTrace();
            }
        }
        this.controllerShown = false;
    }

    /**
     * When a gesture ends, the controller is shown with the standard 3-second timeout. In lock
     * mode this reaches only the lock button, through setControllerVisibility's lock branch.
     */
    @Override
    protected void onTouchEnded() {
        this.showControllerDefault();
    }

    public void showControllerDefault() {
        this.showControllerFor(3000);
    }

    /**
     * Marks the controller shown and posts message 2, which animates it in and refreshes progress.
     * The hide timer is then set to timeout milliseconds, except when the core's state is 4, where
     * any pending hide is cancelled so the controller stays. A timeout of 0 neither schedules nor
     * cancels a hide. Example: showControllerDefault passes 3000, so without further calls message
     * 1 hides it 3 seconds later.
     */
    public void showControllerFor(int timeout) {
        if (this.rootView == null) {
            return;
        }
        if (!this.controllerShown) {
            this.onSeekCommitted();
            if (this.turnButton != null) {
                this.turnButton.requestFocus();
            }
        }
        this.updatePlayButton();
        this.controllerShown = true;
        this.handler.sendEmptyMessage(2);
        if (this.core == null) {
            return;
        }
        if (this.core.getCurrState() != 4) {
            Message msg = this.handler.obtainMessage(1);
            if (timeout != 0) {
                this.handler.removeMessages(1);
                this.handler.sendMessageDelayed(msg, (long) timeout);
            }
        } else {
            this.handler.removeMessages(1);
        }
    }

    /**
     * Restarts the 3-second auto-hide; removing first leaves exactly one pending hide message.
     */
    private void resetHideTimer() {
        Message msg = this.handler.obtainMessage(1);
        this.handler.removeMessages(1);
        this.handler.sendMessageDelayed(msg, 3000);
    }

    /**
     * Removing before sending keeps a single clock loop, since message 7 re-posts itself every
     * second, however often the controller is shown.
     */
    private void startClockUpdate() {
        this.handler.removeMessages(7);
        this.handler.sendEmptyMessage(7);
    }

    private void stopClockUpdate() {
        this.handler.removeMessages(7);
    }

    /**
     * Icon follows the core's real playing state; with no core it shows play.
     */
    private void updatePlayButton() {
        if (this.core != null && this.core.isPlaying()) {
            this.turnButton.setImageResource(R.drawable.pause_btn_selector);
        } else {
            this.turnButton.setImageResource(R.drawable.play_btn_selector);
        }
    }

    /**
     * The scale button restarts the auto-hide and then either cycles the four scale modes (core
     * type 1) or toggles stretch.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.scale_button:
                this.resetHideTimer();
                if (this.coreType == 1) {
                    this.changeScaleMode(true, true);
                } else {
                    this.toggleStretch();
                }
                break;
            case R.id.orientation:
                this.toggleOrientation();
                break;
            case R.id.lock:
                this.toggleLock();
                break;
            case R.id.guide_layout:
            try {
                this.rootView.findViewById(R.id.guide_layout).setVisibility(View.GONE);
            }
            catch (Exception ex) {
                if (Logger.debugEnabled) {
                    ex.printStackTrace();
                }
            }
            break;
        }
        // Every click is passed to the core, including play, turn, back, previous, next and
        // no-network, which have no case above; for those buttons this call is all the handling
        // done in this class.
        if (this.core != null) {
            this.core.setRenderView(v);
        }
    }

    /**
     * Landscape goes to sensor portrait with the fullscreen window flag cleared, and portrait goes
     * to sensor landscape with it set. Other orientation values change nothing.
     */
    private void toggleOrientation() {
        int orien = this.context.getResources().getConfiguration().orientation;
        if (orien == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.log(this.tag, "onConfigurationChanged land");
            ((Activity)this.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (orien == Configuration.ORIENTATION_PORTRAIT) {
            Logger.log(this.tag, "onConfigurationChanged port");
            ((Activity)this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity)this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * The flag must flip first, because setControllerVisibility picks its branch from it. Locking
     * stops the progress loop and hides the controller except the lock button. Unlocking shows the
     * full controller. In both cases a tip shows the new state and message 6 hides it after one
     * second.
     */
    private void toggleLock() {
        this.touchDisabled = !this.touchDisabled;
        if (this.touchDisabled) {
            this.resetHideTimer();
            this.handler.removeMessages(2);
            this.controllerShown = false;
            try {
                this.setControllerVisibility(View.GONE);
            }
            catch (NullPointerException e) {
                if (Logger.debugEnabled) {
                    e.printStackTrace();
                }
            }
            this.lockButton.setImageResource(R.drawable.lock_btn_selector);
            this.infoText.setText(R.string.player_lock);
            this.infoText.setVisibility(View.VISIBLE);
        } else {
            this.showControllerDefault();
            this.lockButton.setImageResource(R.drawable.unlock_btn_selector);
            this.infoText.setText(R.string.player_unlock);
            this.infoText.setVisibility(View.VISIBLE);
        }
        Message msg = this.handler.obtainMessage(6);
        this.handler.removeMessages(6);
        this.handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Lock-mode show: message 5 hides again after 3 seconds, and removing first keeps a single
     * pending hide.
     */
    private void showControlsBriefly() {
        Message msg = this.handler.obtainMessage(5);
        this.handler.removeMessages(5);
        this.handler.sendMessageDelayed(msg, 3000);
        try {
            this.setControllerVisibility(View.VISIBLE);
        }
        catch (NullPointerException e) {
            if (Logger.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the brief-show timer so it cannot fire after this immediate hide.
     */
    private void hideControlsNow() {
        this.handler.removeMessages(5);
        try {
            this.setControllerVisibility(View.GONE);
        }
        catch (NullPointerException e) {
            if (Logger.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the core's position, duration and buffer level into the seek bar and labels, and
     * returns the position for message-2 scheduling. Skipped while dragging so the thumb is not
     * pulled back; it returns 0 then or without a core. A duration of 0 or less leaves the thumb
     * where it is and avoids division by zero.
     */
    @Override
    protected int onSeekCommitted() {
        if (this.rootView == null || this.core == null) {
            return 0;
        }
        if (this.seeking) {
            return 0;
        }
        int position = this.core.getCurrentPosition();
        int duration = this.core.getDuration();
        if (this.seekBar != null) {
            if (duration > 0) {
                // Example: position 30000 of 120000 gives 1000 * 30000 / 120000 = 250. The long
                // math keeps 1000 * position from overflowing.
                long pos = 1000L * (long)position / (long)duration;
                this.seekBar.setProgress((int)pos);
            }
            int percent = this.core.getBufferPercentage();
            // The 0..100 buffer percentage is scaled to the 0..1000 bar, so 40 gives 400.
            this.seekBar.setSecondaryProgress(percent * 10);
        }
        if (this.extraText != null) {
            this.extraText.setText(this.formatTime(duration));
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(this.formatTime(position));
        }
        return position;
    }

    /**
     * Shows the no-network view and hides the big play button, spinner and controller; a toast is
     * added when NetworkUtil reports no connection.
     */
    @Override
    public void onResume() {
        if (this.context == null) {
            return;
        }
        if (this.rootView == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            ToastUtils.showShortRes(R.string.g_network_error);
        }
        this.hideLoading();
        this.noNetworkView.setVisibility(View.VISIBLE);
        this.playButton.setVisibility(View.GONE);
        this.hideController();
    }

    /**
     * Unregisters the battery receiver; an exception, as thrown when it is no longer registered,
     * is only logged. Registration happens only in initFormatter, so after this the battery icon
     * stops updating.
     */
    @Override
    public void onIdle() {
        Logger.log(this.tag, "initControllerView");
        if (this.context == null) {
            return;
        }
        if (this.batteryReceiver == null) {
            return;
        }
        try {
            this.context.unregisterReceiver(this.batteryReceiver);
        }
        catch (Exception ex) {
            if (Logger.debugEnabled) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Steps through modes 0..3 forward or back. change decides whether a step past an end wraps
     * around (3 to 0, 0 to 3) or stays put. Then the tip and icon for the new mode are shown and
     * the mode is applied to the core. Example: mode 3 with next and change true becomes 0, with
     * tip "100%".
     */
    private void changeScaleMode(boolean next, boolean change) {
        if (next) {
            if (this.defaultMode < 3) {
                ++this.defaultMode;
            } else if (change) {
                this.defaultMode = 0;
            }
        } else if (this.defaultMode > 0) {
            --this.defaultMode;
        } else if (change) {
            this.defaultMode = 3;
        }
        switch (this.defaultMode) {
            case 0: {
                this.showTip("100%");
                this.overlayIcon.setImageResource(R.drawable.player_screen_origin);
                break;
            }
            case 1: {
                this.showTip(this.context.getString(R.string.player_video_mode_full_screen));
                this.overlayIcon.setImageResource(R.drawable.player_screen_fit);
                break;
            }
            case 2: {
                this.showTip(this.context.getString(R.string.player_video_mode_stretch));
                this.overlayIcon.setImageResource(R.drawable.player_screen_stretch);
                break;
            }
            case 3: {
                this.showTip(this.context.getString(R.string.player_video_mode_crop));
                this.overlayIcon.setImageResource(R.drawable.player_screen_crop);
            }
        }
        this.applyScaleMode();
    }

    /**
     * Sends the current mode to the core with the two-argument setVideoLayout; without a core the
     * mode is only kept locally.
     */
    private void applyScaleMode() {
        if (this.core != null) {
            this.core.setVideoLayout(this.defaultMode, 0.0f);
        }
    }

    /**
     * Shows a tip for one second. A later tip replaces the text and restarts the timer, so hides
     * do not stack.
     */
    private void showTip(String message) {
        this.infoText.setText(message);
        this.infoText.setVisibility(View.VISIBLE);
        Message msg = this.handler.obtainMessage(6);
        this.handler.removeMessages(6);
        this.handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Two-state mode change used when the core type is not 1: any mode other than 0 resets to 0,
     * and 0 goes to 2. Uses the one-argument setVideoLayout, unlike applyScaleMode.
     */
    private void toggleStretch() {
        if (this.defaultMode != 0) {
            this.defaultMode = 0;
            this.overlayIcon.setImageResource(R.drawable.player_screen_stretch);
            this.showTip("100%");
        } else {
            this.defaultMode = 2;
            this.overlayIcon.setImageResource(R.drawable.player_screen_small);
            this.showTip(this.context.getString(R.string.player_video_mode_stretch));
        }
        if (this.core != null) {
            this.core.setVideoLayout(this.defaultMode);
        }
    }

    /**
     * After a configuration change the current mode is applied again, with the same core call each
     * mode path uses: the two-argument form for core type 1, the one-argument form otherwise.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.coreType == 1) {
            this.applyScaleMode();
        } else {
            if (this.core != null) {
                this.core.setVideoLayout(this.defaultMode);
            }
        }
    }

    /**
     * Checks only the guide overlay: if it is showing, it is hidden and true is returned;
     * otherwise, including when the guide was never inflated, false.
     */
    @Override
    public boolean isControlsVisible() {
        if (this.rootView == null) return false;
        View view = this.rootView.findViewById(R.id.guide_layout);
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Starts entry animations on the title, orientation button, lock button and bottom bar, and
     * makes them visible at once. It does not check what is already shown and does not touch the
     * system bars or the right panel.
     */
    private void animateShowControls() {
        Animation inTopAnim = AnimationUtils.loadAnimation(this.context, R.anim.in_from_top);
        inTopAnim.setFillAfter(true);
        this.titleLayout.startAnimation(inTopAnim);
        Animation inLeftAnim = AnimationUtils.loadAnimation(this.context, R.anim.in_from_left);
        inLeftAnim.setFillAfter(true);
        this.orientationButton.startAnimation(inLeftAnim);
        Animation inLeftAnim2 = AnimationUtils.loadAnimation(this.context, R.anim.in_from_left);
        inLeftAnim2.setFillAfter(true);
        this.lockButton.startAnimation(inLeftAnim2);
        Animation inBottomAnim = AnimationUtils.loadAnimation(this.context, R.anim.in_from_bottom);
        inBottomAnim.setFillAfter(true);
        inBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                MediaControllerView.this.animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MediaControllerView.this.animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.controlLayout.startAnimation(inBottomAnim);
        this.startClockUpdate();
        this.titleLayout.setVisibility(View.VISIBLE);
        this.controlLayout.setVisibility(View.VISIBLE);
        this.orientationButton.setVisibility(View.VISIBLE);
        this.lockButton.setVisibility(View.VISIBLE);
    }

    /**
     * Posts message 262, which shows the buffering percentage (core type 2 only) and the spinner;
     * onSeekComplete posts 263 to hide both.
     */
    @Override
    public void onSeeking() {
        Logger.log(this.tag, "onBufferingStart");
        this.handler.sendEmptyMessage(262);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSeekComplete() {
        Logger.log(this.tag, "onBufferingEnd");
        this.handler.sendEmptyMessage(263);
    }

    @Override
    public void onError() {

    }

    /**
     * Only core type 2 shows a percentage: the player_loading string followed by the value, such
     * as "37%" for 37, together with the spinner.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        if (this.core == null || this.bufferPercentView == null)
            return;
        Logger.log(this.tag, "onBufferingUpdate percent = " + percent);
        if (this.core.getCoreType() == 2) {
            this.bufferPercentView.setVisibility(View.VISIBLE);
            this.bufferPercentView.setText(this.context.getString(R.string.player_loading) + percent + "%");
            this.showLoading();
        }
    }

    /**
     * Unlike onBufferingUpdate, this shows the spinner for every core type; the percentage is read
     * from the core and shown only for type 2.
     */
    private void showLoadPercent() {
        if (this.core == null || this.bufferPercentView == null) return;
        Logger.log(this.tag, "showLoadPercentTx");
        if (this.core.getCoreType() == 2) {
            int percent = this.core.getBufferPercentage();
            Logger.log(this.tag, "setProgress percent = " + percent);
            this.bufferPercentView.setVisibility(View.VISIBLE);
            this.bufferPercentView.setText(this.context.getString(R.string.player_loading) + percent + "%");
        }
        this.showLoading();
    }

    /**
     * Hides the percentage text and the spinner together.
     */
    private void hideLoadPercent() {
        if (this.bufferPercentView == null)
            return;
        Logger.log(this.tag, "hideLoadPercentTx");
        this.bufferPercentView.setVisibility(View.GONE);
        this.hideLoading();
    }

    // Runs the controller's UI updates: 1 hide, 2 progress, 3/4 loading, 5 hide when locked,
    // 6 hide tip, 7 clock, 262/263 buffering percent.
    private static class ControllerHandler
    extends Handler {
        /**
         * Weak, so queued and self-rescheduling messages such as progress and clock do not keep
         * the controller alive; once it is collected, messages are dropped.
         */
        private WeakReference<MediaControllerView> controllerRef;

        private ControllerHandler(MediaControllerView controller) {
            this.controllerRef = new WeakReference<MediaControllerView>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped when the controller is gone or its layout never inflated.
            MediaControllerView controller = this.controllerRef.get();
            if (controller == null || controller.rootView == null) {
                return;
            }
            switch(msg.what) {
                case 1:
                    controller.hideController();
                    break;
                case 2:
                    // Refreshes, shows, then reschedules while playing, not dragging and still
                    // marked shown. The delay targets the next whole thousand of the position: pos
                    // 12345 gives 12345 % 1000 = 345 and a delay of 655. Controls are enabled on
                    // every refresh, ending the disabled state onLoading set.
                    int pos = controller.onSeekCommitted();
                    try {
                        controller.setControllerVisibility(View.VISIBLE);
                    }
                    catch (NullPointerException e) {
                        if (Logger.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                    if (!controller.seeking && controller.controllerShown && controller.core != null && controller.core.isPlaying()) {
                        msg = this.obtainMessage(2);
                        this.sendMessageDelayed(msg, (long)(1000 - pos % 1000));
                    }
                    controller.setControlsEnabled(true);
                    break;
                case 3:
                    // 3 shows and 4 hides the spinner; INVISIBLE keeps its place in the layout.
                    controller.loadingLayout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    controller.loadingLayout.setVisibility(View.INVISIBLE);
                    break;
                // 5 is the lock-mode hide scheduled by showControlsBriefly; hideControlsNow
                // cancels it.
                case 5:
                    try {
                        controller.setControllerVisibility(View.GONE);
                    }
                    catch (NullPointerException e) {
                        if (Logger.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6:
                    // 6 ends a tip shown by showTip or toggleLock.
                    controller.infoText.setVisibility(View.GONE);
                    break;
                case 7:
                    // The current time goes into the battery/time label, and the message re-posts
                    // itself every second until stopClockUpdate removes it.
                    controller.batteryTimeView.setText(VideoUtil.getCurrentTime());
                    msg = this.obtainMessage(7);
                    this.sendMessageDelayed(msg, 1000);
                    break;
                case 262:
                    controller.showLoadPercent();
                    break;
                case 263:
                    controller.hideLoadPercent();
            }
        }
    }

    /**
     * Turns the broadcast's level and scale extras into a percentage. Example: level 37 with scale
     * 50 gives 74, which uses the 50-74 icon. A scale of 0 or less gives 0, and results above 100
     * are capped. Registered without a handler, it runs on the main thread and can update the view
     * directly.
     */
    private class BatteryReceiver
    extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int current = intent.getIntExtra("level", 0);
            int total = intent.getIntExtra("scale", 100);
            int percent = 0;
            if (total > 0) {
                percent = current * 100 / total;
            }
            if (percent > 100) {
                percent = 100;
            }
            MediaControllerView.this.updateBattery(percent);
        }
    }

}
