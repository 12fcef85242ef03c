/*
 * Plays one video inside a FrameLayout. An inner frame holds the cover image, and the player is
 * inserted beneath it at index 0. A loading indicator and a 2dp progress bar sit at the bottom.
 * playState tracks 0 (no playback), 1 (playing) and 2 (paused). startPlayback builds a
 * MediaPlayerCore from the URL chosen by PlaybackUrlSelector in state 0, or resumes in state 2.
 * pausePlayback moves 1 to 2, and stopPlayback or releasePlayer return to 0. One PlaybackListener
 * per player receives the engine callbacks and passes them to the PlayerCallback, two statistics
 * objects, the wake lock and the preload queue. callBack is used without a null check on these
 * paths, so setCallBack must come before startPlayback.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.ValueAnimator;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.manager.wakelock.WakeLockHolder;
import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;
import com.uc.vmlite.mediaplayer.core.MediaPlayerListener;
import com.uc.vmlite.mediaplayer.engine.VideoPlayer;
import com.uc.vmlite.mediaplayer.net.VideoUtil;
import com.uc.vmlite.mediaplayer.preload.PlaybackUrlSelector;
import com.uc.vmlite.mediaplayer.preload.PreloadFacade;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCPair;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.channel.ImageStats;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;
import com.uc.vmlite.ui.ugc.videodetail.videoplay.VideoLoadingProgress;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.widgets.anim.DimenUtils;

import java.util.HashMap;

/**
 * 播放器播放视频
 */
public class VideoPlayerView extends FrameLayout {

  private MediaPlayerCore mediaPlayer;
  private ImageView coverImage;
  private FrameLayout frameLayout;
  private ProgressBar progressBar;
  private VideoLoadingProgress loadingProgress;
  private UGCVideo videoData;
  private ValueAnimator imageAnimator;

  private int screenWidth;
  private int screenHeight;
  private int viewWidth;
  private int viewHeight;

  /**
   * 0 means no playback, 1 playing (also set by markStartTime), 2 paused.
   */
  private int playState = 0;
  /**
   * Set when a player is created. Buffering within the first 1000 ms after that does not show the
   * loading indicator.
   */
  private long loadStartTime;
  private WakeLockHolder wakeLockHolder;
  private Handler mainHandler;
  private VideoPlayStatistics playReportmanager;
  /**
   * Sets the progress bar to a percentage once a second. For example, position 15000 of duration
   * 60000 gives 25. State 4 and a zero duration are skipped. The runnable reposts itself until
   * mediaPlayer is null or stopPlayback removes it.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (mediaPlayer != null) {
        if (mediaPlayer.getCurrState() != 4 && mediaPlayer.getDuration() > 0) {
          progressBar.setProgress(mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
        }
        mainHandler.postDelayed(progressUpdater, 1000);
      }
    }
  };
  private PlayerCallback callBack;
  private Context context;
  private PlaybackStats playDurationStats;
  /**
   * Start of the watch time measured by reportClose.
   */
  private long startTime;

  public VideoPlayerView(Context context) {
    super(context);
    this.context = context;
    initSizes();
    initViews();
  }

  /**
   * Sets state 1 without a player, so a later stopPlayback gets past its state-0 check and can
   * report the close for image content.
   */
  public void markStartTime(){
    startTime = System.currentTimeMillis();
    playState = 1;
  }

  public void reportPlayDuration(){
    if (playDurationStats != null && mediaPlayer != null){
      playDurationStats.reportPlayEnd(mediaPlayer.getDuration(), videoData);
    }
  }

  public void resetCover(){
    if (coverImage.getAlpha() < 1) coverImage.setAlpha(1f);
  }

  public void setCallBack(PlayerCallback callBack){
    this.callBack = callBack;
  }

  private void initSizes() {
    screenWidth = DensityUtils.getScreenWidth(getContext());
    screenHeight = DensityUtils.getScreenHeight(getContext());
    // The view starts full screen; adjustHeight may shrink the inner frame.
    viewWidth = screenWidth;
    viewHeight = screenHeight;
    wakeLockHolder = new WakeLockHolder();
    // Bound to the main looper so progressUpdater touches the views on the UI thread.
    mainHandler = new Handler(Looper.getMainLooper());
  }

  private void initViews() {
    // Child order sets the drawing order: the inner frame (cover, later the player under it), then
    // the loading indicator, then the progress bar on top.
    setBackgroundColor(getContext().getResources().getColor(R.color.black));
    frameLayout = new FrameLayout(getContext());
    FrameLayout.LayoutParams lps1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    lps1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    addView(frameLayout, lps1);
    coverImage = new ImageView(getContext());
    coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    frameLayout.addView(coverImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    loadingProgress = new VideoLoadingProgress(getContext());
    FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(getContext(), 2.0F));
    lps.gravity = Gravity.BOTTOM;
    addView(loadingProgress, lps);
    // Inflated without a parent; its size and gravity come from lps2 at addView.
    progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.layout_play_progress, null);
    FrameLayout.LayoutParams lps2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(getContext(), 2.0F));
    lps2.gravity = Gravity.BOTTOM;
    addView(progressBar, lps2);
  }

  /**
   * Tears down without the reports or callBack call that stopPlayback makes, and also clears the
   * cover drawable. progressUpdater ends on its next run because mediaPlayer becomes null.
   */
  public void releasePlayer(){
    if (imageAnimator != null) imageAnimator.cancel();
    coverImage.setImageDrawable(null);
    playState = 0;
    wakeLockHolder.releaseWakeLock();
    if (coverImage.getAlpha() < 1f) coverImage.setAlpha(1f);
    releaseCore(mediaPlayer);
    mediaPlayer = null;
    setLoadingProgress(false);
  }

  public void setVideoData(UGCVideo data) {
    // A null video is ignored, and the previous video stays bound.
    if (!isValidVideo(data)) return;

    adjustHeight(data);

    VideoContentUtils.displayCover(coverImage, data);
    videoData = data;
    setPlayProgress(0);
  }

  /**
   * The URL comes from videoData, the bound video, not from the argument. A call in state 1 does
   * nothing because there is no case for it.
   */
  public void startPlayback(UGCVideo video) {
    switch (playState) {
      case 0:
        UGCPair pair = PlaybackUrlSelector.getPlayUrl(videoData);
        // No playable pair shows the deleted-file toast and leaves playState at 0.
        if (pair == null) {
          ToastUtils.showShortRes(R.string.player_file_deleted);
          return;
        }
        String url = pair.key;
        if (TextUtils.isEmpty(url)) return;

        // Any leftover player is destroyed first, so only one player sits in the frame.
        releaseCore(mediaPlayer);
        mediaPlayer = createPlayer(url, video);
        FrameLayout.LayoutParams lps1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 keeps the player under the cover image, which stays visible until the first
        // frame fades it.
        frameLayout.addView(mediaPlayer, 0, lps1);

        mediaPlayer.reportPlayEvent();

        playState = 1;
        callBack.onPlayStart(url);
        loadStartTime = System.currentTimeMillis();
        setLoadingProgress(false);

        // 150 * 1000L is a 150000 ms timeout on the wake lock.
        wakeLockHolder.acquireWakeLock("VIDEO_PLAYER", 150 * 1000L);
        playReportmanager = new VideoPlayStatistics(context, ReferStore.getRefer(getContext()),
                ReferStore.getString(getContext(), "play_detail_way"), pair.value, mediaPlayer.getVPath());
        playReportmanager.setVideo(videoData);
        playReportmanager.startPlay();
        playDurationStats = new PlaybackStats((Activity) context, videoData, pair, VideoPlayStatistics.getPlayDetailWay(context));
        playDurationStats.reportPlayStart();

        mainHandler.post(progressUpdater);
        break;
      // Resuming from pause reuses the existing player and reacquires the wake lock.
      case 2:
        if (mediaPlayer != null){
          mediaPlayer.onResume();
          wakeLockHolder.acquireWakeLock("VIDEO_PLAYER", 150 * 1000L);
        }
        playState = 1;
        callBack.onResume();
        if (playDurationStats != null){
          playDurationStats.onPauseEnd();
        }
        break;
    }
  }

  public void stopPlayback(String closeType) {
    // The wake lock and loading indicator are cleared even when nothing is playing.
    wakeLockHolder.releaseWakeLock();
    if (loadingProgress.isRunning()) setLoadingProgress(false);
    if (playState == 0) return;
    // Image content has no player, so only the timed close report runs.
    if (VideoContentUtils.isImageContent(videoData)){
      reportClose();
      playState = 0;
      return;
    }

    if (imageAnimator != null) imageAnimator.cancel();
    coverImage.setAlpha(1f);

    MediaPlayerCore player = mediaPlayer;
    if (player == null) return;
    callBack.onPlayerClose(player, closeType);

    // After an error, the end and finish reports are skipped because onError has already reported
    // the failure; the exit report runs either way.
    if (!"error".equals(closeType)) {
      playReportmanager.reportEnd(String.valueOf(player.getDuration()), String.valueOf(player.getCurrentPosition()), ReferStore.getInt(getContext(), "close_type"));
      playReportmanager.finishPlay(String.valueOf(player.getDuration()), String.valueOf(player.getCurrentPosition()));
    }
    playReportmanager.reportPlayExit(ReferStore.getInt(getContext(), "close_type"));

    // The player is released only after the reports have read its duration and position.
    releaseCore(player);
    mediaPlayer = null;

    progressBar.setProgress(0);
    mainHandler.removeCallbacks(progressUpdater);
    playState = 0;
  }

  /**
   * Only a playing view can pause. The player is left in place, so resuming in startPlayback is
   * cheap.
   */
  public void pausePlayback() {
    if (playState == 1) {
      if (mediaPlayer != null) {
        mediaPlayer.reportPauseEvent();
      }
      callBack.onPause();
      playState = 2;
      wakeLockHolder.releaseWakeLock();
      if (playDurationStats != null) {
        playDurationStats.onPauseStart();
      }
    }
  }

  public boolean isPaused() {
    return playState == 2;
  }

  /**
   * Leaving the window always ends playback with close type "default".
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopPlayback("default");
  }

  /**
   * The callback is detached after onDestroy, so the old PlaybackListener gets no later events.
   * The player is then removed from whatever frame holds it.
   */
  private void releaseCore(MediaPlayerCore player) {
    if (player == null) return;
    player.reportPauseEvent();
    player.onDestroy();
    player.setMediaPlayerCallback(null);
    if (player.getParent() != null) {
      ((ViewGroup)player.getParent()).removeView(player);
    }
  }

  /**
   * The frame height follows the poster ratio, capped at the screen height. For example, width
   * 1080 with a 720x1280 poster gives 1080 * 1280 / 720 = 1920. An aspect that VideoUtil accepts
   * uses the full screen height, and a zero poster width leaves the height unchanged.
   */
  private void adjustHeight(UGCVideo data) {
    if (data.getPosterWidth() > 0) {
      viewHeight = (viewWidth * data.getPosterHeight()) / data.getPosterWidth();
      viewHeight = viewHeight > screenHeight ? screenHeight : viewHeight;

      if (VideoUtil.isAspectSuitable(getContext(), data.getPosterWidth(), data.getPosterHeight())) {
        viewHeight = screenHeight;
      }

      frameLayout.getLayoutParams().height = viewHeight;
      requestLayout();
    }
  }

  /**
   * Fades the cover from opaque to clear over 300 ms, revealing the player beneath it.
   */
  private void startFadeAnimation() {
    imageAnimator = ValueAnimator.ofFloat(new float[] { 1f, 0f });
    imageAnimator.setInterpolator(DimenUtils.createCurveInterpolator(6));
    imageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator anim) {
        float value = (Float) anim.getAnimatedValue();
        coverImage.setAlpha(value);
      }
    });
    imageAnimator.setDuration(300L);
    imageAnimator.start();
  }

  /**
   * The player loops, so each completion counts as a replay. The preload current id comes from
   * videoData, not from data.
   */
  private MediaPlayerCore createPlayer(String playUrl, UGCVideo data) {
    MediaPlayerCore player = new MediaPlayerCore(this.getContext());
    player.setClickable(false);
    player.setFullCropEnable(true); // 可铺满参数
    player.setSufaceType(1);
    player.setInitialScreenType(4);
    player.setVideoAreaSize(DensityUtils.getScreenWidth(getContext()), -1);

    player.setFixXY(true);
    player.setLooping(true);

    player.setMediaPlayerCallback(new PlaybackListener());

    player.setVPath(playUrl);//设置播放路径
    PreloadFacade.setCurrentVid(videoData.getId());
    return player;
  }

  /**
   * The loading indicator and progress bar are shown one at a time.
   */
  private void setLoadingProgress(boolean loading) {
    if (loading) {
      loadingProgress.start();
      progressBar.setVisibility(GONE);
    } else {
      loadingProgress.stop();
      progressBar.setVisibility(VISIBLE);
    }
  }

  /**
   * A new instance is made for each player, so preloadQueued starts false each time. The detail
   * list is queued for preload at most once per player: on the first buffering change, or when
   * progress reaches the threshold.
   */
  private class PlaybackListener implements MediaPlayerListener {
    private boolean preloadQueued = false;

    @Override
    public void onSeekComplete(VideoPlayer videoPlayer) {

    }

    @Override
    public void onSurfaceReady() {

    }

    @Override
    public void onBufferingStart() {
        // playDurationStats is called without a null check here, which assumes startPlayback has
        // already created it.
        callBack.onBufferingStart();
        playDurationStats.onBufferStart();
        if (System.currentTimeMillis() - loadStartTime > 1000) {
          setLoadingProgress(true);
        }
        if (playReportmanager != null)
          playReportmanager.onBufferStart();
    }

    @Override
    public void onBufferingEnd() {
        callBack.onBufferingEnd();
        playDurationStats.onBufferEnd();
        setLoadingProgress(false);
        if (playReportmanager != null)
          playReportmanager.onBufferEnd();
    }

    /**
     * Reports the failure, then stopPlayback("error") releases the player and returns playState to
     * 0 before the toast.
     */
    @Override
    public boolean onError(VideoPlayer videoPlayer, int what, int extra) {
      playDurationStats.reportPlayFail(what, extra);
      reportPlayDuration();
      if (playReportmanager != null)
        playReportmanager.reportPlayFail(what, extra, String.valueOf(videoPlayer.getCurrentPosition()), String.valueOf(videoPlayer.getDuration()));

      if (callBack != null) callBack.onError(what, extra);
      stopPlayback("error");
      ToastUtils.showShortRes(R.string.player_play_error);
      return false;
    }

    @Override
    public void onCompletion(VideoPlayer videoPlayer) {
      // With looping on, completion is recorded as a replay and a new play request.
      playDurationStats.onReplay();
      callBack.onCompletion(videoPlayer);

      if (playReportmanager != null)
        playReportmanager.onPlayRequest(String.valueOf(videoPlayer != null ? videoPlayer.getDuration() : -1));
    }

    @Override
    public void onBufferingChanged(int i) {
      PreloadFacade.onPlayDataReady(i);
      if (!preloadQueued && context instanceof VideoDetailActivity) {
        PreloadFacade.enqueuePreload(((VideoDetailActivity) context).getDetailList());
        preloadQueued = true;
      }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onPrepared(VideoPlayer videoPlayer) {
      DetailPlayStats.PageEventTracker.reportPlayerPrepared((Activity) context);
      callBack.onPrepared(videoPlayer);
      playDurationStats.onPrepared(videoPlayer != null ? videoPlayer.getDuration() : -1);

      if (playReportmanager != null)
        playReportmanager.onPlaySuccess(videoPlayer != null ? videoPlayer.getDuration() : -1L);
    }

    @Override
    public void onBufferingUpdate(int i) {
      callBack.onSeekStart();
      if (System.currentTimeMillis() - loadStartTime > 1000) {
        setLoadingProgress(true);
      }
    }

    @Override
    public void onPause() {

    }

    /**
     * The cover fades on the first rendered frame. The ready reports run only while this view
     * still holds a player.
     */
    @Override
    public void onRenderingStart() {
      DetailPlayStats.PageEventTracker.reportFirstFrame((Activity) context);
      playDurationStats.onReady();
      startFadeAnimation();
      if (mediaPlayer != null){
        playReportmanager.markPrepare();
        callBack.onPlayerReady(mediaPlayer);
        playReportmanager.onRendering(mediaPlayer.getDuration());
      }
    }

    @Override
    public void onSeek(int position, boolean isPlaying, boolean isSeek) {

    }

    @Override
    public boolean applyOptions(HashMap<String, String> map) {
      if (playDurationStats != null){
        playDurationStats.reportApolloStatistic(map);
      }
      // Returns true only when the play statistics object exists and accepts the options.
      return playReportmanager != null && playReportmanager.reportApolloStatistic(map);
    }

    @Override
    public void onPlayStateChanged(boolean b) {

    }

    @Override
    public void onProgressUpdate(int i) {
      if (i >= PreloadFacade.getThreshold() && !preloadQueued && context instanceof VideoDetailActivity) {
        PreloadFacade.enqueuePreload(((VideoDetailActivity) context).getDetailList());
        preloadQueued = true;
      }
    }

    @Override
    public int getVideoType() {
      return 0;
    }

    @Override
    public String getStringProperty(int key, String defaultValue) {
      // Key 1 returns the "apollo_cd" config when it is non-empty; every other case returns null.
      if (key == 1) {
        String cdType = AppConfig.getConfig("apollo_cd");
        if (!TextUtils.isEmpty(cdType)) return cdType;
      }
      return null;
    }

    @Override
    public int getIntProperty(int key, String defaultValue) {
      return 0;
    }

    @Override
    public float getFloatProperty(int key, String defaultValue) {
      return 0;
    }
  }

  public interface PlayerCallback {
    void onPlayerReady(MediaPlayerCore player);
    void onError(int what, int extra);
    void onCompletion(VideoPlayer videoPlayer);
    void onPause();
    void onResume();
    void onPlayStart(String vPath);
    void onPlayerClose(MediaPlayerCore player, String closeType);
    void onPrepared(VideoPlayer player);
    void onBufferingStart();
    void onBufferingEnd();
    void onSeekStart();
  }

  /**
   * Watch time is capped at 5000 ms, so 7200 ms reports 5000 and 3100 ms reports 3100. It relies
   * on startTime from markStartTime.
   */
  public void reportClose() {
    if (videoData == null)
      return;
    String playDetailWay = ReferStore.getString(getContext(), "play_detail_way");
    long playTime = System.currentTimeMillis() - startTime;
    if (playTime > 5000) playTime = 5000;
    ImageStats.reportWatchDuration(videoData, "5000", playTime, playDetailWay);
    DetailPlayStats.reportPlayDetailFinished((Activity) context, videoData, playDetailWay, playTime, "5000", 0L, 0L, 0L, 0L, "", 0);
  }

  public void setPlayProgress(int progress) {
    progressBar.setProgress(progress);
  }

  private boolean isValidVideo(UGCVideo video) {
    return video != null;
  }
}
