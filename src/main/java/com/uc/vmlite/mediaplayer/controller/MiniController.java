/*
 * Drives a compact video player overlay. It inflates its own view tree, receives playback state
 * callbacks, and keeps the seek bar, bottom progress bar, time labels, play button and buffering
 * text in step with the attached PlayerCore. Most timed UI work goes through a Handler whose
 * message codes refresh progress, hide controls, toggle the loading layout and show or hide the
 * buffer percent. A progress message reschedules itself about once a second while the core plays
 * and no drag is in progress. Touching the bottom area toggles controls that slide and fade in,
 * then auto-hide after a delay.
 */
package com.uc.vmlite.mediaplayer.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.uc.vmlite.R;
import com.uc.vmlite.mediaplayer.net.NetworkUtil;
import com.uc.vmlite.utils.AnimationUtils2;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class MiniController extends PlayerBase implements
		View.OnClickListener, PlayerUi {

	/**
	 * Runs the controller's UI messages on the handler's thread. It holds the controller only
	 * through a WeakReference, so a queued or delayed message does not keep the controller
	 * reachable, and each message is dropped once the controller has been collected.
	 */
	private static class ControllerHandler extends Handler {

		private WeakReference<MiniController> owner;

		private ControllerHandler(MiniController owner) {
			this.owner = new WeakReference<MiniController>(owner);
		}

		@Override
		public void handleMessage(Message message) {
			if (owner == null) {
				return;
			}
			MiniController controller = owner.get();
			if (controller == null) {
				return;
			}

			int position;
			switch (message.what) {
			case 2:
				controller.updateProgressBar();
				// updateProgress returns 0 with no core or during a drag. The delay 1000 -
				// position % 1000 aligns the next tick with the next whole second: a position of
				// 12345 ms gives 655 ms, so the label turns to 00:13 on time.
				position = controller.updateProgress();
				// The loop stops while dragging or when not playing. onStopTrackingTouch and
				// showControlsFor restart it by sending message 2 again.
				if (!controller.userSeeking && controller.playerControl != null
						&& controller.playerControl.isPlaying()) {
					Message msg = obtainMessage(2);
					sendMessageDelayed(msg, 1000 - (position % 1000));
				}
				// Controls are re-enabled on every tick, so a setControlsEnabled(false) from
				// onLoading or a scale-button click lasts only until the next progress message.
				controller.setControlsEnabled(true);
				break;
			case 1:
				controller.hideControls();
				break;
			case 3:
				if (controller.loadingView == null)
					break;
				controller.loadingView.setVisibility(View.VISIBLE);
				break;
			case 4:
				if (controller.loadingView == null)
					break;
				controller.loadingView.setVisibility(View.INVISIBLE);
				break;
			case 262:
				controller.updateBufferPercent();
				break;
			case 263:
				controller.hidePercent();
				break;
			}
		}

	}

	private final static String TAG = "i";

	private ControllerHandler handler;
	private ProgressBar bottomProgressBar;
	private TextView percentView;
	private View controlLayout;
	private ImageView scaleButton;

	/**
	 * Supplied by attachCore and cleared by onIdle. Every read in this class checks it for null
	 * first.
	 */
	private PlayerCore playerControl;
	private View rootView;
	private TextView currentTimeView, durationView, titleView;
	private SeekBar seekBar;
	private View maskView;
	/**
	 * Shared buffer for formatTime. The Formatter appends into formatBuilder, so formatTime must
	 * clear the buffer before each use.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;

	/**
	 * Values stored as the play button's view tag to record which icon is showing, so the drawable
	 * is only swapped when the icon really changes.
	 */
	private interface Tag {
		int PAUSE_BUTTON = 1;
		int PLAY_BUTTON = 0;
	}

	private View loadingView;
	/**
	 * Set in onAttached from whether the core is prepared. It decides whether showMessage writes
	 * text and whether the title fades with the controls.
	 */
	private boolean titleShown = false;

	private ImageView playButton;
	private Context context;
	/**
	 * Pixel offset below the resting position that the control layout slides to when hidden.
	 * Animation frames scale it by the animated value.
	 */
	private int slideDistance;
	private View noNetworkView;

	/**
	 * Returns true for every event, so the rest of the gesture keeps arriving here. The controls
	 * toggle only on the initial press.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				toggleControls();
			}

			return true;
		}
	};

	/**
	 * The seek bar maps 0..1000 onto the media duration. progress holds the pending target in
	 * milliseconds, and tracking records that the user moved the thumb since the drag began.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		int progress = 0;
		boolean tracking = false;

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (playerControl == null) {
				return;
			}

			// Keeps the controls up for an hour while dragging. showControlsFor itself queues a
			// progress tick, so removeMessages(2) must come after it to cancel that tick and stop
			// the thumb moving under the finger.
			showControlsFor(3600000);
			userSeeking = true;
			handler.removeMessages(2);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (playerControl == null) {
				return;
			}

			if (!fromUser) {
				return;
			}

			// Converts the thumb value to milliseconds. The long cast prevents int overflow:
			// 7200000 ms at 500 gives 3600000000 before dividing, which int cannot hold, and ends
			// at 3600000 ms.
			this.progress = (int) (playerControl.getDuration() * (long) progress / 1000L);
			tracking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (playerControl == null) {
				return;
			}

			// Seeks only if the user actually moved the thumb during this drag. A
			// plain tap without movement does not seek.
			if (tracking) {
				tracking = false;
				playerControl.seekTo(progress);
				if (null != currentTimeView)
					currentTimeView.setText(formatTime(progress));
			}

			// The flag must be cleared before updateProgress, which otherwise returns at once.
			// After that, the tick loop restarts and a 3000 auto-hide is scheduled.
			userSeeking = false;
			updateProgress();
			updatePlayButton();
			showControlsFor(3000);
			handler.sendEmptyMessage(2);
		}

	};

	/**
	 * True from the start to the end of a seek-bar drag. While set, updateProgress leaves the seek
	 * bar and labels alone and the tick loop does not reschedule.
	 */
	private boolean userSeeking;

	/**
	 * Builds the whole view tree at once. If inflation fails, rootView stays null and most
	 * callbacks return early.
	 */
	public MiniController(Context context) {
		this.context = context;
		slideDistance = context.getResources().getDimensionPixelSize(
				R.dimen.general_size_36dp);
		init();
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void attachCore(PlayerCore core) {
		this.playerControl = core;
	}

	private void init() {
		Logger.d(TAG, "onCreate");
		// The handler is created before inflating, so it exists even when inflation fails.
		// Exceptions and OutOfMemoryError from inflation are swallowed, which leaves rootView
		// null.
		handler = new ControllerHandler(this);

		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			rootView = inflater.inflate(R.layout.player_mini_controller_view, null);
		} catch (Exception e) {
			if (Logger.debugEnabled) {
				e.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			if (Logger.debugEnabled) {
				e.printStackTrace();
			}
		}
		if (rootView == null) {
			return;
		}

		FrameLayout bottomView = (FrameLayout) rootView.findViewById(R.id.bottom_view);
		bottomView.setFocusable(true);
		bottomView.setFocusableInTouchMode(true);
		bottomView.requestFocus();
		bottomView.setOnTouchListener(touchListener);

		playButton = (ImageView) rootView.findViewById(R.id.play_btn);
		playButton.setOnClickListener(this);
		// Starts tagged as the play icon, so the first setPauseIcon swaps the drawable while a
		// first setPlayIcon does nothing.
		playButton.setTag(Tag.PLAY_BUTTON);	
		initControllerView(rootView);
		
		noNetworkView = rootView.findViewById(R.id.no_network_view);
		noNetworkView.setOnClickListener(this);
		noNetworkView.setVisibility(View.GONE);
		// loadingView is only assigned inside initControllerView, so this line must stay after
		// that call.
		loadingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Looks up the control widgets and sets their hidden starting state: control layout gone,
	 * percent text gone, mask fully transparent. Both progress widgets get a 0..1000 scale, which
	 * updateProgress, updateProgressBar and the seek listener rely on.
	 */
	private void initControllerView(View v) {
		Logger.d(TAG, "initControllerView");
		this.controlLayout = v.findViewById(R.id.control_layout);
		this.loadingView = v.findViewById(R.id.loading_layout);
		this.maskView = v.findViewById(R.id.mask_view);
		this.durationView = (TextView) v.findViewById(R.id.dur);

		scaleButton = (ImageView) v.findViewById(R.id.scale_button);
		// Before Ice Cream Sandwich, the scale button is hidden and gets no click listener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			scaleButton.setVisibility(View.GONE);
		} else {
			scaleButton.setVisibility(View.VISIBLE);
			scaleButton.requestFocus();
			scaleButton.setOnClickListener(this);
		}

		this.seekBar = (SeekBar) v.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			seekBar.setOnSeekBarChangeListener(seekBarListener);
			seekBar.setMax(1000);
		}
		this.currentTimeView = (TextView) v.findViewById(R.id.curr_pos);
		this.titleView = (TextView) v.findViewById(R.id.title);
		this.formatBuilder = new StringBuilder();
		this.formatter = new Formatter(formatBuilder, Locale.getDefault());
		this.bottomProgressBar = (ProgressBar) v.findViewById(R.id.bottom_pb);
		bottomProgressBar.setMax(1000);
		
		percentView = (TextView) v.findViewById(R.id.percent);
		percentView.setVisibility(View.GONE);
		controlLayout.setVisibility(View.GONE);
		ViewHelper.setAlpha(maskView, 0f);
		
	}

	@Override
	public void onInit() {
		Logger.d(TAG, "initState");

		if (rootView == null) {
			return;
		}

		try {
			noNetworkView.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void onAttached() {

		// Without a view tree, only the core's video size is set. Otherwise the title stays
		// visible only if the core is already prepared, and a playing core hides the play button.
		if (rootView == null) {
			if (playerControl != null) {
				playerControl.setVideoSize(4099, 4353);
			}
		} else {
			if (playerControl != null) {
				titleShown = playerControl.isPrepared() ? true : false;
				if (playerControl.isPlaying()) {
					playButton.setVisibility(View.GONE);
				}
			}
			if (!titleShown && null != titleView) {
				titleView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Ignores touches while an animation runs, so a show and a hide cannot overlap. The current
	 * state is read from the control layout's visibility.
	 */
	private void toggleControls() {
		if (animating) {
			return;
		}

		if (getControlVisibility() == View.VISIBLE) {
			hideControls();
		} else {
			showControls();
		}
	}

	@Override
	public void onLoading() {
		Logger.d(TAG, "prepareState");
		if (rootView == null) {
			return;
		}

		try {
			noNetworkView.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			setControlsEnabled(false);
		} catch (Exception e) {
			// do nothing
		}
	}

	public void setControlsEnabled(boolean enabled) {

		// Does nothing when the view tree or title is missing, even if other widgets exist.
		if (rootView == null || titleView == null) {
			return;
		}

		titleView.setEnabled(enabled);
		controlLayout.setEnabled(enabled);
		if (null != playButton)
			playButton.setEnabled(enabled);
		if (null != seekBar)
			seekBar.setEnabled(enabled);
		if (null != scaleButton)
			scaleButton.setEnabled(enabled);
	}

	@Override
	public void onPlaying() {
		Logger.d(TAG, "playingState");
		if (rootView == null) {
			return;
		}

		// Switches to the pause icon and starts the progress tick loop. showLoadingView here makes
		// the bottom progress bar visible, not the loading layout, and the controls then slide
		// away.
		setPauseIcon();
		noNetworkView.setVisibility(View.GONE);
		setControlsEnabled(true);
		showLoadingView();
		handler.sendEmptyMessage(2);
		playButton.setVisibility(View.GONE);
		try {
			animateControls(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Logger.d(TAG, "pauseState");
		if (rootView == null || playButton == null) {
			return;
		}

		playButton.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		setPlayIcon();
	}

	@Override
	public void onComplete() {
		Logger.d(TAG, "progressSeekPlayState");
	}

	@Override
	public void onStop() {
		if (rootView == null || playButton == null) {
			return;
		}

		// Hides the loading layout and shows a toast when no network is available. It then leaves
		// the controls enabled with the play icon.
		hideLoadingDelayed();
		if(!NetworkUtil.isNetworkAvailable(context)){
			ToastUtils.showShortRes(R.string.g_network_error);
		}
		setControlsEnabled(true);
		playButton.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		setPlayIcon();
	}

	@Override
	public void onRelease() {

		if (rootView == null || playButton == null) {
			return;
		}

		// Hides the controls and resets both progress widgets and the time label to zero.
		hideControls();
		hideLoadingDelayed();
		playButton.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		seekBar.setProgress(0);
		bottomProgressBar.setProgress(0);
		currentTimeView.setText("00:00");
	}

	@Override
	public void onIdle() {
		playerControl = null;
	}

	@Override
	public void onBuffering() {
		if (rootView == null || playButton == null) {
			return;
		}

		noNetworkView.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void showTitle(String title) {
	}

	@Override
	public void showMessage(String msg) {
		if (titleShown && null != titleView) {
			titleView.setText(msg);
		}
	}

	@Override
	public void onSeeking() {
		// Posts to the handler, which runs updateBufferPercent on the thread that created the
		// controller. onSeekComplete undoes it through hidePercent the same way.
		handler.sendEmptyMessage(262);
	}

	@Override
	public void onSeekComplete() {
		handler.sendEmptyMessage(263);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError() {
	}

	private void showLoadingDelayed() {
		handler.sendEmptyMessage(3);
		playButton.setVisibility(View.GONE);
		try {
			animateControls(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideLoadingDelayed() {
		handler.sendEmptyMessage(4);
	}

	private void hideControls() {
		try {
			animateControls(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showControls() {
		showControlsFor(3000);
		try {
			animateControls(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Schedules hiding of the controls after the given delay; 0 keeps them shown.
	private void showControlsFor(int duration) {
		if (rootView == null) {
			return;
		}

		updatePlayButton();

		// Refreshes progress at once. Removing any pending hide message before posting a new one
		// means repeated calls extend the visible time instead of stacking hides.
		handler.sendEmptyMessage(2);
		Message msg = handler.obtainMessage(1);

		if (duration != 0) {
			handler.removeMessages(1);
			handler.sendMessageDelayed(msg, duration);
		}
	}

	private void updatePlayButton() {
		if (playerControl != null && playerControl.isPlaying()) {
			setPauseIcon();
		} else {
			setPlayIcon();
		}
	}

	private void setPauseIcon() {
		if (playButton == null) {
			return;
		} else {
			// Compares with the stored tag so the drawable is set only on a real change.
			Object tag = playButton.getTag();
			if (tag != null && tag instanceof Integer
					&& ((Integer) tag) != Tag.PAUSE_BUTTON) {
				playButton.setImageResource(R.drawable.video_pause);
				playButton.setTag(Tag.PAUSE_BUTTON);
			}
		}
	}

	private void setPlayIcon() {
		if (playButton == null) {
			return;
		} else {
			Object tag = playButton.getTag();
			if (tag != null && tag instanceof Integer
					&& ((Integer) tag) != Tag.PLAY_BUTTON) {
				playButton.setImageResource(R.drawable.video_play);
				playButton.setTag(Tag.PLAY_BUTTON);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Every click, including one on the no-network view, is passed to the core's
		// setRenderView. A scale-button click also disables the controls until the next progress
		// tick.
		if (v.getId() == R.id.scale_button) {
			setControlsEnabled(false);
		}

		if (playerControl != null) {
			playerControl.setRenderView(v);
		}
	}

	/**
	 * Returns the core's position in ms, or 0 with no core or during a drag. The thumb and time
	 * label move only while playing with a positive duration: 30000 of 120000 ms gives 250 of
	 * 1000. The buffer percent is scaled by ten, and 99 or more counts as full.
	 */
	private int updateProgress() {
		int position = 0;
		if (playerControl == null) {
			return position;
		}

		if (userSeeking) {
			return position;
		}

		position = playerControl.getCurrentPosition();
		int duration = playerControl.getDuration();
		if (seekBar != null) {
			if (duration > 0 && playerControl.isPlaying()) {
				// Multiplying by 1.0f turns the expression into float math, so the ratio is not
				// truncated to zero by integer division.
				long pos = (long) (1000L * position * 1.0f / duration);
				seekBar.setProgress((int) pos);
				if (null != currentTimeView)
					currentTimeView.setText(formatTime(position));
			}

			int percent = playerControl.getBufferPercentage();
			seekBar.setSecondaryProgress(percent >= 99 ? 1000 : percent * 10);
		}

		if (null != durationView) {
			durationView.setText(formatTime(duration));
		}

		return position;
	}

	/**
	 * Same math as updateProgress, but for the bottom bar, and it ignores userSeeking, so the bar
	 * keeps advancing during a drag.
	 */
	private int updateProgressBar() {
		int position = 0;
		if (playerControl == null) {
			return position;
		}

		position = playerControl.getCurrentPosition();
		int duration = playerControl.getDuration();
		if (bottomProgressBar != null) {
			if (duration > 0 && playerControl.isPlaying()) {
				long pos = (long) (1000L * position * 1.0f / duration);
				bottomProgressBar.setProgress((int) pos);
			}

			int percent = playerControl.getBufferPercentage();
			bottomProgressBar.setSecondaryProgress(percent >= 99 ? 1000 : percent * 10);
		}

		return position;
	}

	private void showLoadingView() {
		if (bottomProgressBar != null) {
			bottomProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoadingView() {
		if (bottomProgressBar != null) {
			bottomProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Formats milliseconds as mm:ss, or h:mm:ss from one hour on. 65000 ms gives 01:05. 3725000 ms
	 * is 3725 s, which gives 1:02:05. The shared builder is cleared before each format.
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
		if (playerControl == null || percentView == null) {
			return;
		}

		// Only core type 2 shows the percentage text.
		if (playerControl.getCoreType() != 2) {
			return;
		}

		// Shows the loading string followed by the percent, so 42 appends 42%. It then shows the
		// loading layout and hides the controls.
		percentView.setVisibility(View.VISIBLE);
		percentView.setText(context.getString(R.string.player_loading) + percent
				+ "%");

		showLoadingDelayed();
	}

	/**
	 * Reads the percentage from the core instead of taking it as a parameter. It calls
	 * showLoadingDelayed for any core type, but sets the text only for type 2.
	 */
	private void updateBufferPercent() {
		if (playerControl == null || percentView == null) {
			return;
		}

		if (playerControl.getCoreType() == 2) {
			int percent = playerControl.getBufferPercentage();
			Logger.w(TAG, "setProgress percent = " + percent);
			percentView.setVisibility(View.VISIBLE);
			percentView.setText(context.getString(R.string.player_loading)
					+ percent + "%");
		}

		showLoadingDelayed();
	}

	private void hidePercent() {
		if (percentView == null) {
			return;
		}

		percentView.setVisibility(View.GONE);
		hideLoadingDelayed();
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public boolean isControlsVisible() {
		return false;
	}

	/**
	 * Shows a toast if the network is down, then hides the loading layout and controls while
	 * showing the no-network view and play button.
	 */
	@Override
	public void onResume() {

		if (rootView == null) {
			return;
		}

		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtils.showShortRes(R.string.g_network_error);
		}
		hideLoadingDelayed();
		noNetworkView.setVisibility(View.VISIBLE);
		hideControls();
		playButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Set when an animation starts and cleared in its end callback. toggleControls and
	 * animateControls both skip new requests while it is true.
	 */
	boolean animating = false;

	/**
	 * Requests that match the current control-layout state start nothing. To show, views are put
	 * in the hidden pose and made visible, and each frame moves them toward rest. To hide, frames
	 * fade and slide them out, and GONE is applied only in the end callback.
	 */
	public void animateControls(final int visibility) {
		if (visibility == View.VISIBLE && controlLayout.getVisibility() != View.VISIBLE) {
			if (!animating) {
				animating = true;
				// titleShown is captured, so a change during the animation does not alter which
				// views this run touches.
				final boolean titleVisible = titleShown;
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
						float value = (Float) animation.getAnimatedValue();
						ViewHelper.setTranslationY(controlLayout, slideDistance
								* (1 - value));
						ViewHelper.setAlpha(maskView, value);
						ViewHelper.setAlpha(playButton, value);
						if (titleVisible)
							ViewHelper.setAlpha(titleView, value);
					}
				});
				if (titleVisible) {
					titleView.setVisibility(visibility);
					ViewHelper.setAlpha(titleView, 0f);
				}
				// Views are placed in the hidden pose before being made visible, so they do not
				// appear at full opacity in their resting place.
				ViewHelper.setTranslationY(controlLayout, slideDistance);
				ViewHelper.setAlpha(maskView, 0f);
				ViewHelper.setAlpha(playButton, 0f);
				controlLayout.setVisibility(visibility);
				playButton.setVisibility(visibility);
			}
			// The bottom progress bar is hidden while the controls are up. The hide animation's
			// end callback shows it again.
			hideLoadingView();
		} else if (visibility == View.GONE && controlLayout.getVisibility() == View.VISIBLE) {
			if (!animating) {
				animating = true;
				final boolean titleVisible = titleShown;
				AnimationUtils2.fadeIn(300L, new Runnable() {
					@Override
					public void run() {
						animating = true;
					}
				}, new Runnable() {
					@Override
					public void run() {
						animating = false;
						controlLayout.setVisibility(visibility);
						playButton.setVisibility(visibility);
						if (titleVisible)
							titleView.setVisibility(visibility);
						showLoadingView();
					}
				}, new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						ViewHelper.setTranslationY(controlLayout, slideDistance
								* value);
						ViewHelper.setAlpha(maskView, 1 - value);
						ViewHelper.setAlpha(playButton, 1 - value);
						if (titleVisible)
							ViewHelper.setAlpha(titleView, 1 - value);
					}
				});
			}
		}
	}

	public int getControlVisibility() {
		return controlLayout.getVisibility();
	}

}
