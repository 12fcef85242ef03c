/*
 * Binds one UGCVideo to a slide page and coordinates the child presenters on it: the video view,
 * right bar, guide overlay and status controller. bind() gives the same video to each child and
 * asks dataManager for fuller details once per pager position, tracked in VisitedIdCache. The
 * result comes back through onVideoLoaded and refreshes the video view and right bar. The pager
 * callbacks drive the children's start and stop steps and the detail enter and exit tracking.
 * Gestures and right-bar events come back through the listener interfaces: a tap toggles playback,
 * a double tap likes, and a long press or completion sends a chain event. commentShowing is set
 * when the comment action runs and cleared when login is dismissed, and is reported through
 * isHidden.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.uc.base.tracker.UgcTracker;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.content.VisitedIdCache;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.guide.SlideGuidePresenter;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.rightbar.RightBarPresenter;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.SlideVideoView;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.VideoPlayStatistics;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.wastatus.WaStatusDetailController;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;
import com.uc.vmlite.ui.ugc.videodetail.pager.PageTransition;
import com.uc.vmlite.ui.ugc.videodetail.pager.PagerViewHolder;

import java.util.Map;

public class VideoContentPresenter2 extends PagerViewHolder implements ContentEventListener, SlideGuidePresenter.PresenterListener, RightBarPresenter.RightBarListener, VideoContentPresenter.VideoLoadCallback, SlideVideoView.PlayStateChecker {

    private SlideVideoView videoView;
    private VideoContentPresenter dataManager;
    private Context context;
    private RightBarPresenter rightBar;
    private SlideGuidePresenter guideView;
    private ContentEventListener listener;
    private WaStatusDetailController waStatusController;
    /**
     * Receives the numeric chain events this class sends: 9 when playback completes and 8 on a
     * long press.
     */
    private ChainNode eventDispatcher;

    /**
     * True between onShow and onHide.
     */
    private boolean active = false;
    private boolean commentShowing = false; // 评论弹窗是否显示

    public VideoContentPresenter2(VideoContentView contentView, ContentEventListener listener, ChainNode eventDispatcher) {
        super(contentView);
        this.context = contentView.getContext();
        this.listener = listener;
        this.eventDispatcher = eventDispatcher;
        // Passing this makes the presenter the VideoLoadCallback, so loadVideo results arrive in
        // onVideoLoaded.
        dataManager = new VideoContentPresenter(this);

        // Passing this as the PlayStateChecker lets the video view ask isHidden, which reflects
        // commentShowing.
        videoView = new SlideVideoView(context, eventDispatcher, this);
        rightBar = new RightBarPresenter(context, this);
        guideView = new SlideGuidePresenter(context, this);
        waStatusController = new WaStatusDetailController(context);

        rightBar.setListener(this);
        guideView.setListener(this);
        waStatusController.setListener(this);

        // Start, resume and completion all hide the play button, so the button shown by a
        // tap-to-pause goes away once playback runs again.
        videoView.setListener(new SlideVideoView.PlaybackListener() {
            @Override
            public void onStart() {
                guideView.setPlayButtonVisibility(View.GONE);
            }

            @Override
            public void onResume() {
                guideView.setPlayButtonVisibility(View.GONE);
            }

            @Override
            public void onBufferStart() {

            }

            @Override
            public void onComplete() {
                guideView.setPlayButtonVisibility(View.GONE);
                ChainData.create().dispatchTo(9, eventDispatcher);
            }
        });

        // Runs last because setupContent needs all four child objects already built.
        attachViews();
    }

    @Override
    public void bind(UGCVideo video) {
        dataManager.setVideo(video);
        videoView.setVideoData(video);
        rightBar.setVideo(video);
        waStatusController.setVideo(video);
        guideView.bindVideo(video);
        // A detail request is sent only for a position not yet marked visited, and only for a
        // non-null, non-local video whose source is not "img". For example, rebinding position 3
        // after onVideoLoaded has marked it sends no second request.
        if (!VisitedIdCache.isVisited(getPosition()) && dataManager.getVideo() != null && !dataManager.getVideo().isLocalSource()
                && !TextUtils.equals("img", dataManager.getVideo().source)) {
            dataManager.loadVideo(dataManager.getVideo().getId());
        }
        guideView.hidePlayButton();
    }

    @Override
    public void onShow() {
        UgcTracker.onDetailEnter((VideoDetailActivity) context);
        active = true;
        videoView.onStart();
        rightBar.onStartImpl();
    }

    @Override
    public void onHide() {
        UgcTracker.onDetailExit((VideoDetailActivity) context, dataManager.getVideo());
        active = false;
        videoView.onStop();
        rightBar.onStopImpl();
    }

    @Override
    public void setSlideReason(PageTransition reason) {
        UgcTracker.onDetailEnter((VideoDetailActivity) context);
        // Writes play_way and play_detail_way into ReferStore before playback resumes;
        // VideoPlayerView reads play_detail_way when it builds its play statistics.
        reportPlayWay(reason);
        videoView.resumePlayback();
        rightBar.onStart();
        rightBar.registerEventBus();
        waStatusController.onStart();
        guideView.onStart();
        ((VideoContentView) itemView).bindDebugInfo(dataManager.getVideo());

        // The author detail loads 3000 ms after the page is selected. onRecycle removes the task,
        // so a page left within 3 seconds never loads it.
        itemView.postDelayed(loadAuthorTask, 3000);
    }

    /**
     * Kept as a field so onRecycle can remove this same instance from the view's message queue.
     */
    private Runnable loadAuthorTask = new Runnable() {
        @Override
        public void run() {
            dataManager.loadUserDetail();
        }
    };

    @Override
    public void onRecycle() {
        UgcTracker.onDetailExit((VideoDetailActivity) context, dataManager.getVideo());
        videoView.pausePlayback();
        rightBar.onStop();
        rightBar.unregisterEventBus();
        waStatusController.onStop();
        guideView.onStop();
        // Must match the instance posted in setSlideReason, or the delayed author load would still
        // fire after recycling.
        itemView.removeCallbacks(loadAuthorTask);

        dataManager.resetAutoPlay();
    }

    public UGCUserDetail getAuthorDetail() {
        return dataManager.getUserDetail();
    }

    public void refreshCommentCount() {
        rightBar.refreshCommentCount();
    }

    public void updateCommentCount() {
        rightBar.updateCommentCount();
    }

    private void attachViews() {
        // itemView is the VideoContentView passed to the constructor.
        VideoContentView root = (VideoContentView) itemView;

        root.setupContent(videoView, rightBar, guideView, guideView, waStatusController);
    }

    /**
     * {@link #dataManager} 的视频详情回调
     * 
     * @param video
     */
    @Override
    public void onVideoLoaded(UGCVideo video) {
        // Results that arrive after the activity starts finishing are dropped.
        if (((Activity) context).isFinishing()) {
            return;
        }
        // The visited check guards against a second callback for the same position. The position
        // is marked before the views update, so only the first result is applied.
        if (VisitedIdCache.isVisited(getPosition())) {
            return;
        }
        VisitedIdCache.markVisited(getPosition());
        videoView.onVideoChanged(video);
        rightBar.refreshVideo(video);
    }

    @Override
    public void onEvent(int id, Map<String, Object> extra) {
        // Without a bound video nothing is handled, and nothing is forwarded to the outer
        // listener.
        if (dataManager.getVideo() == null) {
            return;
        }
        switch (id) {
            case R.id.detail_content_comment_layout:
                onActionCompleted();
                break;
            case R.id.detail_content_author_cover:
                // extra must be non-null here. A missing key passes null through the casts.
                AuthorNavigator.openAuthorProfile(context, dataManager.getVideo(), dataManager.getUserDetail(), (Boolean) extra.get("click_is_duet"),
                        (String) extra.get("detail_duet_to_author"));
                break;
        }
        // Every event is forwarded to the outer listener, including the two handled above.
        listener.onEvent(id, extra);
    }

    @Override
    public void onLikeStateChanged(boolean checked) {
        // Only a change to liked plays the feedback; unliking is silent.
        if (checked) {
            guideView.playLikeFeedback();
        }
    }

    @Override
    public void onLongPress() {
        ChainData.create().dispatchTo(8, eventDispatcher);
    }

    @Override
    public void onDoubleTapAt(int x, int y) {
        // The tap coordinates are not used. A double tap goes through the right bar's like
        // handler, the same path as the like button.
        rightBar.onLikeClick();
    }

    @Override
    public void onSingleTap() {
        UGCVideo video = dataManager.getVideo();
        // Image posts have no playback to toggle.
        if (video == null || TextUtils.equals(video.source, "img")) {
            return;
        }
        String vid = video.getId();
        // When paused, playback restarts through scheduleVideoLoad and the pause end is reported.
        // Otherwise playback stops, the play button shows and the pause start is reported.
        if (videoView.isPaused()) {
            videoView.scheduleVideoLoad();
            VideoPlayStatistics.reportPauseEnd(ReferStore.getRefer(context), vid);
        } else {
            videoView.stopPlayback();
            guideView.setPlayButtonVisibility(View.VISIBLE);
            VideoPlayStatistics.reportPauseStart(ReferStore.getRefer(context), vid);
        }
    }

    @Override
    public void onMessage(String text) {

    }

    @Override
    public void onTouch(MotionEvent event) {

    }

    /**
     * Maps the page transition to the two play-way values in ReferStore. INIT counts as an upward
     * slide only when the refer is "push", and as a click otherwise. A value with no case here
     * leaves the stored values as they were.
     */
    private void reportPlayWay(PageTransition reason) {
        switch (reason) {
            case INIT:
                if ("push".equals(ReferStore.getRefer(context))) {
                    ReferStore.putString(context, "play_way", "slide");
                    ReferStore.putString(context, "play_detail_way", "up_slide");
                } else {
                    ReferStore.putString(context, "play_way", "click");
                    ReferStore.putString(context, "play_detail_way", "click");
                }
                break;
            case SLIDE_UP:
                ReferStore.putString(context, "play_way", "slide");
                ReferStore.putString(context, "play_detail_way", "up_slide");
                break;
            case SLIDE_DOWN:
                ReferStore.putString(context, "play_way", "slide");
                ReferStore.putString(context, "play_detail_way", "down_slide");
                break;
            case AUTO_SLIDE:
                ReferStore.putString(context, "play_way", "slide");
                ReferStore.putString(context, "play_detail_way", "auto_slide");
                break;
        }
    }

    /**
     * True only inside VideoDetailActivity when isPageResumed() returns true. A null context or
     * any other context gives false.
     */
    private boolean isDetailActive() {
        return context != null && context instanceof VideoDetailActivity && ((VideoDetailActivity) context).isPageResumed();
    }

    @Override
    public void onLoginDismissed() {
        // Playback resumes only while the detail activity is resumed; otherwise only the flag is
        // cleared.
        commentShowing = false;
        if (isDetailActive()) {
            videoView.scheduleVideoLoad();
        }
    }

    @Override
    public void onActionCompleted() {
        // Marks the comment dialog as open and stops playback under it.
        commentShowing = true;
        videoView.stopPlayback();
    }

    @Override
    public boolean isHidden() {
        // Returned to SlideVideoView through PlayStateChecker, so the page counts as hidden while
        // comments show.
        return commentShowing;
    }

}
