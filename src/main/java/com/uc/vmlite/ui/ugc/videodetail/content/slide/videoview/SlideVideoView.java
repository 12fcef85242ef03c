/*
 * Drives one detail page inside a slide list. Video content is loaded into VideoPlayerView through
 * a 100 ms delayed task on a main-thread handler, while image content runs a timed progress bar
 * and then dispatches ChainData code 11 to videoHost. Start loads the page unless PlayStateChecker
 * reports it hidden, and stop and destroy end playback; resumePlayback and pausePlayback let the
 * owner do the same outside the lifecycle. Player callbacks are forwarded to the PlaybackListener
 * when one is set, and currentVideo's content decides image versus video in every branch.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.uc.vmlite.entity.event.VideoPlayEvent;
import com.uc.vmlite.mediaplayer.core.MediaPlayerCore;
import com.uc.vmlite.mediaplayer.engine.VideoPlayer;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.channel.ImageStats;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.content.BaseVideoContent;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;
import com.uc.vmlite.utils.SwitchConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * One detail page. When isImageContent() is true (image content), a timed progress bar is shown;
 * other content is played through playerView.
 */
public class SlideVideoView extends BaseVideoContent implements VideoPlayerView.PlayerCallback {
    private VideoPlayerView playerView;
    private Handler handler;
    private VideoDataHolder currentVideo = new VideoDataHolder();
    private PlaybackListener listener;
    private PlayStateChecker playStateChecker;
    private ChainNode videoHost;

    public SlideVideoView(Context context, ChainNode videoHost, PlayStateChecker playStateChecker) {
        super(context);
        playerView = new VideoPlayerView(context);
        playerView.setCallBack(this);
        // Main looper, so loadTask and progressTask run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        this.playStateChecker = playStateChecker;
        this.videoHost = videoHost;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    protected void onStartImpl() {
        // For image content, scheduleVideoLoad already starts the timer. The second
        // startProgressTimer below resets the ticks and removes any pending task before posting,
        // so at most one timer runs.
        if (!playStateChecker.isHidden()) {
            scheduleVideoLoad();
        }
        if (isImageContent()) {
            startProgressTimer();
            ImageStats.startStayTimer();
        }
    }

    public interface PlaybackListener {
        void onStart();

        void onBufferStart();

        void onResume();

        void onComplete();
    }

    public interface PlayStateChecker {
        boolean isHidden();
    }

    @Override
    protected void onStopImpl() {
        // stopWithReason does nothing for image content, which is handled in the branch below.
        stopWithReason("default");
        playerView.reportPlayDuration();
        if (isImageContent()) {
            handler.removeCallbacks(progressTask);
            VideoPlayerView videoPlayerView = playerView;
            if (videoPlayerView != null) {
                videoPlayerView.reportClose();
            }

            ImageStats.reportStayTime();
        }
    }

    @Override
    protected void onDestroyImpl() {
        stopWithReason("default");
    }

    public void resumePlayback() {
        scheduleVideoLoad();
        playerView.resetCover();
    }

    public void pausePlayback() {
        if (isImageContent()) {
            handler.removeCallbacks(progressTask);
            return;
        }

        // close_type 3 is stored before the player is stopped with exit way scroll.
        ReferStore.putInt(context, "close_type", 3);
        stopWithReason("scroll");
    }

    @Override
    public View getInteractionView() {
        return playerView;
    }

    /**
     * null clears the holder and releases the player. A video with the same id as the current one
     * is ignored, so rebinding does not reset the player, while a first video or a new id replaces
     * it. Ids are compared with TextUtils.equals, so two null ids count as the same.
     */
    public void setVideoData(UGCVideo data) {
        if (data == null) {
            currentVideo.setVideo(null);
            playerView.releasePlayer();
            return;
        }
        if (currentVideo.getVideo() == null || isDifferentVideo(data)) {
            currentVideo.setVideo(data);
            playerView.setVideoData(data);
        }
    }

    @Override
    public void onPlayerReady(MediaPlayerCore player) {
        PlaybackListener playbackListener = listener;
        if (playbackListener != null) {
            playbackListener.onStart();
        }

        if (currentVideo.getVideo() != null) {
            // The video's url goes out on the default EventBus as a VideoPlayEvent.
            EventBus.getDefault().post(new VideoPlayEvent(currentVideo.getVideo().getUrl()));
        }
    }

    @Override
    public void onBufferingStart() {
        PlaybackListener playbackListener = listener;
        if (playbackListener != null) {
            playbackListener.onBufferStart();
        }
    }

    @Override
    public void onResume() {
        PlaybackListener playbackListener = listener;
        if (playbackListener != null) {
            playbackListener.onResume();
        }
    }

    @Override
    public void onCompletion(VideoPlayer player) {
        PlaybackListener playbackListener = listener;
        if (playbackListener != null) {
            playbackListener.onComplete();
        }
    }

    public UGCVideo getCurrentVideo() {
        return currentVideo.getVideo();
    }

    public void setListener(PlaybackListener playbackListener) {
        listener = playbackListener;
    }

    /**
     * Starts at 1, but startProgressTimer sets it to 0 before progressTask is first posted, so the
     * first run of each cycle calls markStartTime.
     */
    private int progressTicks = 1;

    // Fills the image progress bar once per second; after five ticks the host is notified.
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (progressTicks == 0) {
                playerView.markStartTime();
            }

            // Trace after startProgressTimer: the runs at 1 to 5 s raise ticks from 1 to 5 and set
            // progress 20, 40, 60, 80 and 100. The run at 6 s sees 5, resets to 0, dispatches, and
            // clears the bar 200 ms later without reposting, which ends the cycle.
            if (progressTicks < 5) {
                progressTicks++;
                handler.postDelayed(progressTask, 1000);
                playerView.setPlayProgress(progressTicks * 100 / 5);
            } else {
                progressTicks = 0;
                ChainData.create().dispatchTo(11, videoHost);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerView.setPlayProgress(0);
                    }
                }, 200);
            }
        }
    };

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Reads currentVideo when the task runs, not when it is posted, so a setVideoData
            // within the 100 ms delay decides what starts; a null video starts nothing.
            UGCVideo newData = currentVideo.getVideo();
            if (newData != null) {
                playerView.startPlayback(newData);
            }
        }
    };

    public void scheduleVideoLoad() {
        // Image content never posts loadTask; it restarts the timer and sends the show stats
        // instead.
        if (isImageContent()) {
            startProgressTimer();
            ImageStats.reportShow();
            reportPlayDetail();
            return;
        }

        // Removing the pending task first collapses calls within the 100 ms window into one load.
        handler.removeCallbacks(loadTask);
        handler.postDelayed(loadTask, 100);
    }

    private void stopWithReason(String exitWay) {
        if (isImageContent()) {
            return;
        }

        handler.removeCallbacks(loadTask);
        playerView.stopPlayback(exitWay);
    }

    /**
     * Pauses the player rather than stopping it, and cancels any load still pending.
     */
    public void stopPlayback() {
        if (isImageContent()) {
            return;
        }

        handler.removeCallbacks(loadTask);
        playerView.pausePlayback();
    }

    public boolean isPaused() {
        return playerView.isPaused();
    }

    /**
     * This and the following empty callbacks, onVideoChanged and onInfo included, accept the event
     * and do nothing.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onPrepared(VideoPlayer player) {

    }

    public void onVideoChanged(UGCVideo video) {

    }

    @Override
    public void onError(int what, int extra) {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onPlayerClose(MediaPlayerCore player, String closeType) {

    }

    public void onInfo(int what, Map<String, Object> infoMap) {

    }

    @Override
    public void onPlayStart(String vPath) {

    }

    private boolean isDifferentVideo(UGCVideo video) {
        UGCVideo currentOne = currentVideo.getVideo();
        if (video == null || currentOne == null) {
            return false;
        }
        return !TextUtils.equals(video.getId(), currentOne.getId());
    }

    private boolean isImageContent() {
        return VideoContentUtils.isImageContent(getCurrentVideo());
    }

    private void reportPlayDetail() {
        UGCVideo video = getCurrentVideo();
        if (video == null) {
            return;
        }

        // The raw play_detail_way value goes to DetailPlayStats and its normalized form to
        // ImageStats. The cast below requires the view's context to be an Activity.
        String playWay = ReferStore.getString(getContext(), "play_detail_way");
        ImageStats.reportShare(video, VideoPlayStatistics.normalizeWay(playWay));
        DetailPlayStats.reportPlayDetail((Activity) context, video, playWay);
    }

    private void startProgressTimer() {
        progressTicks = 0;
        playerView.setPlayProgress(0);

        // With image autoplay off, the timer starts only for the three refer values below;
        // otherwise the bar stays at 0 and no dispatch happens.
        if (SwitchConfig.isImageAutoPlayEnabled()) {
            handler.removeCallbacks(progressTask);
            handler.postDelayed(progressTask, 1000);
        } else {
            if ("download_manager".equals(ReferStore.getRefer(context))
                    || "whatsapp_status".equals(ReferStore.getRefer(context))
                    || "whatsapp_status_list".equals(ReferStore.getRefer(context))) {
                handler.removeCallbacks(progressTask);
                handler.postDelayed(progressTask, 1000);
            }
        }
    }
}
