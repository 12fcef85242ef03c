/*
 * Builds the action column on a video detail page (author avatar with follow icon, like button and
 * count, share or download button, and comment count) and fills it from a UGCVideo. setPartVideo
 * binds a whole video and calls bindVideoState for follow, like and comment state. It then starts
 * a background lookup of the download status, whose result is applied on the main handler. Every
 * click and like change is passed to one ContentEventListener as a view id plus a parameter map,
 * so the view itself sends no requests. A null video resets the views to an empty state.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.rightbar;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppGlobals;
import com.uc.vmlite.download.DownloadInfo;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.share.ShareManager;
import com.uc.vmlite.share.ShareTypes.ShareChannel;
import com.uc.vmlite.ui.animation.SimpleAnimatorListener;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.detailduet.DetailDuetUtils;
import com.uc.vmlite.ui.ugc.topic.animation.TopicFlipAnimator;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoUtils;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.SwitchConfig;
import com.uc.vmlite.widgets.CompletedView;
import com.uc.vmlite.widgets.LikeToggleButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频页面右侧item管理
 *
 * <p>
 * 1.作者头像 2.点赞 3.分享 4.评论 5.关注 6.下载
 */
public class RightBarView extends FrameLayout implements View.OnClickListener,
        LikeToggleButton.OnLikeCheckedChangeListener {

    /**
     * Receives every click, including like toggles, as a view id plus a parameter map.
     */
    private ContentEventListener listener;
    private com.uc.vmlite.language.widget.TextView downloadButtonText;
    private CompletedView downloadProgressView;
    private ImageView downloadArrow;
    private TextView downloadProgressText;
    private View commentLayout; // 评论按钮以及评论数
    private ImageView priceIcon; // 价格标签
    private ImageView authorCover; // 头像
    private ImageView followIcon; // 未关注
    private ImageView followedIcon; // 已关注
    private ViewGroup authorLayout; // 关注相关View的父布局
    private TextView shareText;
    private TextView commentNum;
    private LikeToggleButton likeButton;
    private TextView likeNum;
    /**
     * Runs the follow-icon flip in playFollowAnimation.
     */
    private TopicFlipAnimator topicHelper;
    private View shareLayout;
    private View downloadLayout;

    /**
     * listener must be non-null, because onClick calls it without a check. All views are looked up
     * here, so every other method relies on them existing.
     */
    public RightBarView(Context context, ContentEventListener listener) {
        super(context);
        this.listener = listener;
        topicHelper = new TopicFlipAnimator();
        initViews();
    }

    /**
     * 设置部分数据
     */
    public void setPartVideo(UGCVideo video) {
        if (video == null) {
            resetViews();
            return;
        }
        // Image sources and videos whose play count is 1 hide the author block. Otherwise the
        // block is hidden only for the user's own videos.
        if (!TextUtils.equals("img", video.source) && video.getPlayCount() != 1) {
            setAuthorLayoutVisibility(DetailDuetUtils.isSelfVideo(video) ? GONE : VISIBLE);
            UserInfoUtils.loadAvatar(video.getUploaderPoster(), authorCover);
        } else {
            setAuthorLayoutVisibility(View.GONE);
        }
        // This user id is later reported as "user_id" when the like button is clicked.
        setLikeUserId(video.getUploaderUid());
        setLikeCount(video.getLikeCount());
        setShareText(video.getShareNum());
        bindVideoState(video);
        //本地视频不显示下载，显示分享
        if (video.isLocalSource()) {
            downloadLayout.setVisibility(GONE);
            shareLayout.setVisibility(VISIBLE);

        } else {
            downloadLayout.setVisibility(VISIBLE);
            shareLayout.setVisibility(GONE);
        }

        //获取视频下载任务状态
        setDownloadIcon(video);

        //更新文案
        updateSaveButton(video);
    }

    /**
     * 绑定视频状态，如点赞，关注，评论
     */
    public void bindVideoState(UGCVideo video) {
        if (video == null) {
            resetViews();
            return;
        }
        // For own videos only followIcon is hidden; followedIcon keeps its current visibility.
        if (DetailDuetUtils.isSelfVideo(video)) {
            hideFollow();
        } else {
            // A flag of 1 means followed; any other value shows the follow icon.
            setFollowed(video.getFollowFlag() == 1);
        }
        setLikedState(video.isLiked());
        // This uses the same condition as the author block in setPartVideo, so image sources and
        // play count 1 also hide comments.
        if (!TextUtils.equals("img", video.source) && video.getPlayCount() != 1) {
            commentLayout.setVisibility(VISIBLE);
            setCommentCount(video.getCommentNum());
        } else {
            commentLayout.setVisibility(GONE);
        }
    }

    /**
     * 播放关注动画
     */
    public void playFollowAnimation() {
        // The flip runs from followIcon to followedIcon. 500 ms after it ends, both icons are
        // hidden and their alpha and rotation are reset to 1 and 0, so the next setFollowed or
        // animation starts from those values.
        topicHelper.startFlip(followIcon, followedIcon, new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        followedIcon.setVisibility(View.GONE);
                        followIcon.setVisibility(View.GONE);
                        followedIcon.setAlpha(1f);
                        followIcon.setRotation(0f);
                    }
                }, 500);
            }
        });
    }

    private void initViews() {
        // The layout is attached to this FrameLayout, which is why the lookups below can call
        // findViewById on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.detail_content_rightbar, this, true);
        // 头像
        authorCover = findViewById(R.id.detail_content_author_cover);
        authorCover.setOnClickListener(this);

        // like
        authorLayout = findViewById(R.id.detail_content_author_layout);
        likeButton = findViewById(R.id.detail_content_like_btn);
        likeButton.setOnClickListener(this);
        likeButton.setOnLikeCheckedChangeListener(this);
        likeNum = findViewById(R.id.detail_content_like_num);

        // share
        View whatsappLayout = findViewById(R.id.detail_content_whatsapp_layout);
        whatsappLayout.setOnClickListener(this);
        shareText = findViewById(R.id.detail_content_whatsapp_share_text);
        priceIcon = findViewById(R.id.detail_content_diwali_price_icon);

        // comment
        commentLayout = findViewById(R.id.detail_content_comment_layout);
        commentLayout.setOnClickListener(this);
        commentNum = findViewById(R.id.detail_content_comment_num);

        // share (shown instead of download for local videos)
        shareLayout = findViewById(R.id.ll_share_layout);
        shareLayout.setOnClickListener(this);

        // follow
        followIcon = findViewById(R.id.detail_content_author_follow);
        followIcon.setOnClickListener(this);
        // 关注动画图标
        followedIcon = findViewById(R.id.detail_content_author_followed);

        // download
        downloadLayout = findViewById(R.id.ll_download_layout);
        downloadLayout.setOnClickListener(this);
        downloadProgressView = findViewById(R.id.completedView);
        downloadArrow = findViewById(R.id.ivDownlaodArrow);
        downloadProgressText = findViewById(R.id.tvDownloadProgress);
        downloadButtonText = findViewById(R.id.tv_download_btn);
    }

    /**
     * 点击事件带上参数交给listener处理
     */
    @Override
    public void onClick(View v) {
        // Views other than the avatar and the like button report an empty map.
        Map<String, Object> params = new HashMap<>();
        switch (v.getId()) {
            case R.id.detail_content_author_cover:
                params.put("detail_duet_to_author", "1");
                params.put("click_is_duet", false);
                break;
            case R.id.detail_content_like_btn:
                // The checked state is read at click time, so it is the state after the toggle.
                // The other values come straight from the button.
                params.put("is_liked", likeButton.isChecked());
                params.put("is_from_login", likeButton.isLiked());
                params.put("user_id", likeButton.getUserId());
                params.put("view_id", likeButton.getId());
                break;
        }
        // The listener decides what each id means, for example following, commenting, sharing or
        // downloading.
        listener.onEvent(v.getId(), params);
    }

    @Override
    public void onLikeChanged(CompoundButton target, boolean isChecked, boolean fromUser) {
        // fromUser is ignored, so every change the button reports is forwarded exactly like a
        // click on it.
        onClick(target);
    }

    /**
     * 设置点赞数字
     */
    public void setLikeCount(String likeCount) {
        // If formatCount throws, the error is logged and the previous text stays on screen.
        try {
            likeNum.setText(UgcFeedParser.formatCount(likeCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置评论数字
     */
    public void setCommentCount(String commentCount) {
        try {
            commentNum.setText(UgcFeedParser.formatCount(commentCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置whatsapp分享文案
     */
    public void setShareText(String shareCount) {
        // parseCount returns 0 for null, empty or non-numeric text, and negatives also fail the
        // check. In those cases the default share label is shown. For example, "12" shows
        // formatCount("12"), while "abc" shows the label.
        int count = CountUtils.parseCount(shareCount);
        shareText.setText(count > 0 ? UgcFeedParser.formatCount(shareCount) : getResources().getString(R.string.ugc_video_share));
    }

    /**
     * 设置关注图标
     */
    public void setFollowed(boolean isFollowed) {
        followedIcon.setVisibility(View.GONE);
        followIcon.setVisibility(isFollowed ? View.GONE : View.VISIBLE);
    }

    /**
     * 点赞按钮的点赞效果
     */
    public void setLikedState(boolean isLiked) {
        // The background and the checked state are set together so the icon matches the state.
        likeButton.setBackgroundResource(isLiked ? R.drawable.detail_liked : R.drawable.detail_like);
        likeButton.setChecked(isLiked);
    }

    /**
     * 点赞操作
     */
    public void clickLike() {
        // performClick goes through the same onClick path as a real tap, so the listener gets the
        // like parameters.
        likeButton.performClick();
    }

    /**
     * 自己上传的视频，直接隐藏关注按钮
     */
    private void hideFollow() {
        followIcon.setVisibility(View.GONE);
    }

    /**
     * 作者头像与关注按钮的父布局
     */
    private void setAuthorLayoutVisibility(int visibility) {
        authorLayout.setVisibility(visibility);
    }

    /**
     * like设置对应的userId
     */
    private void setLikeUserId(String userId) {
        likeButton.setUserId(userId);
    }

    /**
     * 没有视频数据时，把UI状态都还原一下
     */
    private void resetViews() {
        // Only the author, follow, like, share and comment views are reset here. The download
        // views and the layout visibilities keep their current state.
        authorCover.setImageResource(R.drawable.default_avatar);
        followIcon.setVisibility(View.GONE);
        followedIcon.setVisibility(View.GONE);
        likeButton.setChecked(false);
        likeButton.setBackgroundResource(R.drawable.detail_like);
        likeNum.setText("");
        shareText.setText("");
        commentNum.setText("");
    }

    public void setDownloadIcon(UGCVideo video) {
        if (video == null) {
            showDownloadIdle();
            return;
        }

        // The lookup runs off the UI thread. The value 4 is the status that updateDownloadState
        // treats as finished.
        BackgroundTask.fromRunnable(() -> loadDownloadInfo(video, 4)).execute();
    }

    private void loadDownloadInfo(UGCVideo video, int downloadFinished) {
        DownloadInfo info = null;
        // Image sources have no download record here. A file at the default download-share path is
        // treated as a finished download by building a DownloadInfo with status 4.
        if (TextUtils.equals(video.source, "img")) {
            String localPath = ShareManager.getInstance().getDefaultSharePath(ShareChannel.Download, video);
            if (FileUtils2.pathExists(localPath)) {
                info = new DownloadInfo();
                info.setStatus(4);
            }
        } else {
            // Other sources are looked up in DownloadManager2 by download URL. A null result means
            // no task exists.
            info = DownloadManager2.getInstance().getDownloadInfo(video.getDownloadUrl(), downloadFinished);
        }
        // The lambda needs an effectively final copy, because info is reassigned above.
        DownloadInfo finalInfo = info;
        // Android views may only be changed on the UI thread, so the result is posted to the main
        // handler.
        AppGlobals.getHandler().post(() -> applyDownloadInfo(video, finalInfo));
    }

    private void applyDownloadInfo(UGCVideo video, DownloadInfo info) {
        updateDownloadState(video, info);
    }

    private void updateSaveButton(UGCVideo video) {
        // The download count replaces the save label only when the switch is on, the share channel
        // is "UGCVideoStatus" and the count is non-empty.
        if (SwitchConfig.isDownloadShowEnabled() && video != null && TextUtils.equals("UGCVideoStatus", video.getShareChannel())) {
            if (!TextUtils.isEmpty(video.getDownloadCount())) {
                downloadButtonText.setText(video.getDownloadCount());
            } else {
                downloadButtonText.setTextById(R.string.video_save);
            }
        } else {
            downloadButtonText.setTextById(R.string.video_save);
        }
    }

    private void updateDownloadState(UGCVideo video, DownloadInfo info) {
        if (info == null) {
            // video.rank stores the download status, or 0 when no task exists.
            video.rank = 0;
            showDownloadIdle();
            return;
        }

        video.rank = info.getStatus();
        if (info.getStatus() == 4) {
            setDownloadSuccess(video);
        } else if (info.getStatus() == 2) {
            int progress = 0;
            // The check against length prevents a division by zero, which leaves 0%. For example,
            // progress 256 of length 1024 gives 25.
            if (info.getLength() > 0) {
                progress = (int) (info.getProgress() * 100 / info.getLength());
            }
            downloadArrow.setVisibility(GONE);
            setDownloadProgress(progress);
        } else if (info.getStatus() == 3) {
            // Status 3 shows the pending look. Any other status leaves the views as they were.
            showDownloadPending();
        }
    }

    private void refreshSaveButton(UGCVideo video) {
            updateSaveButton(video);
    }

    /**
     * In the idle look the arrow is shown and the progress text is hidden.
     */
    private void showDownloadIdle() {
        downloadArrow.setImageResource(R.drawable.detail_download);
        downloadArrow.setVisibility(VISIBLE);
        downloadProgressView.setProgress(0);
        downloadProgressText.setVisibility(View.GONE);
    }

    /**
     * The opposite of idle: the arrow is hidden and "0%" is shown, ready for setDownloadProgress
     * updates.
     */
    public void resetDownloadProgress() {
        downloadProgressView.setProgress(0);
        downloadArrow.setVisibility(View.GONE);
        downloadProgressText.setText("0%");
        downloadProgressText.setVisibility(View.VISIBLE);
        downloadArrow.setVisibility(View.GONE);
    }

    /**
     * progress is a percentage shown in both the ring and the text.
     */
    public void setDownloadProgress(int progress) {
        downloadProgressView.setProgress(progress);
        downloadProgressText.setText(progress + "%");
        downloadProgressText.setVisibility(View.VISIBLE);
        downloadArrow.setVisibility(View.GONE);
    }

    public void setDownloadSuccess(UGCVideo video) {
        // A gray arrow marks a finished download, and the save text is refreshed.
        downloadArrow.setImageResource(R.drawable.detail_download_gray);
        downloadArrow.setVisibility(VISIBLE);
        downloadProgressView.setProgress(0);
        downloadProgressText.setVisibility(View.GONE);
        refreshSaveButton(video);
    }

    public void showDownloadPending() {
        downloadArrow.setImageResource(R.drawable.detail_download);
        downloadProgressView.setProgress(0);
        downloadArrow.setVisibility(VISIBLE);
        downloadProgressText.setVisibility(View.GONE);
        // The text is preset to "0%" while hidden, so it starts there once progress is shown.
        downloadProgressText.setText("0%");
    }
}
