/*
 * Drives the header of a topic screen inside its hosting activity: the constructor looks up views
 * from the activity's layout and wires click handlers, and bindTopic fills the title, creator
 * name, counts, identity badge and avatar from a UGCVideo. Share, follow and info clicks are
 * forwarded to the activity, which must implement TopicHeaderListener, and only while it reports
 * itself active. On the first bind the pager is filled with a single hot-topic fragment, and a
 * page change points the ScrollableLayout at the selected fragment so nested scrolling follows the
 * visible list. hideContent swaps the scroll area for the error image.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.topic.animation.TopicFlipAnimator;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.TextFormatUtils;
import com.uc.vmlite.widgets.ScrollableLayout;
import com.uc.vmlite.widgets.round.FollowButton;
import com.uc.vmlite.widgets.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

class TopicHeaderHolder implements ViewPager.OnPageChangeListener, View.OnClickListener, TopicLoadListener, BaseTopicFragment.ScrollDirectionListener {

    /**
     * The hosting activity cast to its callback interface; it receives every button action from
     * the header.
     */
    private TopicHeaderListener listener;
    interface TopicHeaderListener {
        void onBackClicked();
        void onShareClicked();
        void onFollowClicked();
        void onUnfollowClicked();
        void onInfoClicked();
        /**
         * Checked by onClick before share, follow and info clicks are forwarded; back clicks do
         * not consult it.
         */
        boolean isActive();
    }

    private Activity activity;

    private ScrollableLayout scrollLayout;

    private TextView titleView;
    private ImageView shareImage;
    private ImageView backImage;

    // 创作者信息区域
    private RoundedImageView creatorAvatar;
    private TextView creatorName;
    private TextView identityView;
    private ImageView operateIcon;
    private LinearLayout infoLayout;
    private FollowButton followButton;
    /**
     * Created on first use by getAvatarLoadingListener and reused for every later avatar load.
     */
    private ImageLoadingListener avatarLoadingListener;
    private ImageView errorLayout;

    // 内容分页
    private ViewPager viewPager;
    private TextView hashVideosView;
    private TextView hashLikesView;
    /**
     * Fragments shown by the pager, rebuilt by loadTopicPages and indexed by currentPage.
     */
    private List<BaseTopicFragment> headerList = new ArrayList<>();
    /**
     * Index of the selected page; starts at 0 and is reapplied when the pages are rebuilt.
     */
    private int currentPage = 0;
    private TopicFlipAnimator topicHelper;
    private FragmentManager fragmentManager;

    /**
     * The activity must be both a FragmentActivity and a TopicHeaderListener, or the casts throw
     * ClassCastException; views are looked up before listeners are bound because bindListeners
     * uses them.
     */
    TopicHeaderHolder(Activity activity) {
        this.activity = activity;
        this.listener = (TopicHeaderListener) activity;
        topicHelper = new TopicFlipAnimator();

        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        initViews();
        bindListeners();
    }

    private void initViews() {
        backImage = activity.findViewById(R.id.back_img);
        shareImage = activity.findViewById(R.id.header_share_img);
        titleView = activity.findViewById(R.id.tvTitle);
        scrollLayout = activity.findViewById(R.id.sl_root);

        creatorAvatar = activity.findViewById(R.id.topic_creator_avatar);
        creatorName = activity.findViewById(R.id.topic_creator_name);
        identityView = activity.findViewById(R.id.topic_identity);
        operateIcon = activity.findViewById(R.id.topic_operate_icon);
        infoLayout = activity.findViewById(R.id.topic_info_layout);
        followButton = activity.findViewById(R.id.follow_view);
        // The button starts as not followed until updateFollowButton applies the value from the
        // feed data.
        followButton.setFollowState(false);

        errorLayout = activity.findViewById(R.id.topic_content_error_layout);

        viewPager = activity.findViewById(R.id.sl_vp);
        hashVideosView = activity.findViewById(R.id.tvHashVideos);
        hashLikesView = activity.findViewById(R.id.tvHashLikes);

        // Logged once each time a holder is constructed, not on each bind.
        Analytics.getInstance().logEvent("ugc_video",
                "action", "show_join_topic",
                "refer", "topic"
        );
    }

    /**
     * With isFirstLoad false only labels, counts, identity and avatar are refreshed; the pager and
     * follow state are left as they are, the latter being changed through setFollowState.
     */
    void bindTopic(UGCVideo ugcVideo, String refer, boolean isFirstLoad) {
        setContentVisible(true);
        // 根据UGCVideo信息更新UI
        titleView.setText(ugcVideo.label.replace("#", ""));
        creatorName.setText(ugcVideo.activity.activityName);

        hashVideosView.setText(TextFormatUtils.formatCountString(String.valueOf(ugcVideo.extraCount)));
        hashLikesView.setText(TextFormatUtils.formatCountString(String.valueOf(ugcVideo.getLikeCount())));

        // Only an activityUrl exactly equal to 'Host' selects the host badge; any other value,
        // including null, shows the creator badge.
        boolean isHost = "Host".equals(ugcVideo.activity.activityUrl);
        bindIdentity(isHost, ugcVideo);

        if (isFirstLoad) {
            updateFollowButton(ugcVideo);
            loadTopicPages(ugcVideo.getId(), refer);
        }

        // The avatar is reloaded on every bind, always through the same shared listener.
        ImageLoaderManager.getInstance().loadResolvedImage(ugcVideo.activity.activityIcon,
                ImageLoaderManager.createDefaultOptions(),
                getAvatarLoadingListener());
    }

    void hideContent() {
        setContentVisible(false);
    }

    /**
     * 返回/分享/作者跟随等按钮事件绑定
     */
    private void bindListeners() {
        // Back is forwarded without the isActive check that onClick applies to the other buttons.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onBackClicked();
            }
        });
        shareImage.setOnClickListener(this);
        followButton.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener exists or the activity reports itself inactive.
        if (listener == null || !listener.isActive()) return;
        switch (v.getId()) {
            case R.id.header_share_img:
                TopicStats.reportShareTopic();
                listener.onShareClicked();
                break;
            case R.id.follow_view:
                // The button's current state picks the request: a followed button asks to
                // unfollow; the displayed state only changes when setFollowState is called later.
                if (followButton.getFollowState()) {
                    listener.onUnfollowClicked();
                } else {
                    listener.onFollowClicked();
                }
                break;
            case R.id.topic_info_layout:
                listener.onInfoClicked();
                break;
            default:
                break;
        }
    }

    private ImageLoadingListener getAvatarLoadingListener() {
        if (avatarLoadingListener == null) {
            avatarLoadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The default avatar is shown while loading; on failure or cancellation it
                    // stays in place.
                    creatorAvatar.setImageResource(R.drawable.default_avatar);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    creatorAvatar.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            };
        }
        return avatarLoadingListener;
    }

    /**
     * ViewPager Page 选择事件监听
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // The ScrollableLayout must track the selected fragment so vertical scrolling is handed to
        // the list that is on screen.
        scrollLayout.getHelper().setCurrentScrollableContainer(headerList.get(currentPage));

        if (headerList.get(position) != null) {
            TopicStats.reportTopicTab(headerList.get(position).getPageName());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * 设置Follow按钮以及重新布局
     */
    void setFollowState(boolean isFollow) {
        followButton.setFollowState(isFollow);
        // Layout is requested on the parent so the surrounding row is measured again after the
        // state change.
        followButton.getParent().requestLayout();
    }

    private void updateFollowButton(UGCVideo ugcVideo) {
        // 处理当前用户和创作者是同一个人的情况
        String uid = UgcFeedParser.getCurrentUid();
        if (uid.equals(ugcVideo.activity.activityId)) {
            followButton.setVisibility(View.GONE);
        }else {
            // The joined flag from the feed data gives the initial follow state for other users'
            // topics.
            followButton.setFollowState(ugcVideo.activity.joined);
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 数据加载错误页面
     */
    private void setContentVisible(boolean isVisible) {
        // The scroll area and the error image are always opposite: when one is visible the other
        // is gone.
        scrollLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 创作者信息设置
     * */
    private void bindIdentity(boolean isHost, UGCVideo ugcVideo) {
        if (isHost) {
            showHostIdentity(ugcVideo);
        }else {
            showCreatorIdentity(ugcVideo);
        }
    }

    private void showHostIdentity(UGCVideo ugcVideo) {
        identityView.setText("Host");
        // tagText is used as the image URI for the operate icon; an empty or null value hides the
        // icon.
        if (!TextUtils.isEmpty(ugcVideo.tagText)) {
            operateIcon.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().displayImageDirect(ugcVideo.tagText,
                    operateIcon,
                    ImageLoaderManager.createDefaultOptions());
        }else{
            operateIcon.setVisibility(View.GONE);
        }
    }

    private void showCreatorIdentity(UGCVideo ugcVideo) {
        identityView.setText("Creator");
    }

    /**
     * Fills the pager with the topic fragments and selects the current page.
     */
    private void loadTopicPages(String hashId, String refer) {
        // Clearing first keeps a rebuild from adding a second copy of the fragment.
        headerList.clear();

        // The holder is passed twice, as load listener and as scroll direction listener; both sets
        // of callbacks are empty here.
        headerList.add(HotTopicFragment.newInstance(hashId, refer, this, this));
        viewPager.setOffscreenPageLimit(1);
        TopicPagerAdapter pagerAdapter = new TopicPagerAdapter(fragmentManager, headerList);
        // Any exception from attaching the adapter or selecting the page is printed and not
        // rethrown.
        try {
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPage);
            // The scroll container is set here as well as in onPageSelected, so the initially
            // shown page is wired up.
            scrollLayout.getHelper().setCurrentScrollableContainer(headerList.get(currentPage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll direction, load success and load failure callbacks from the fragment are accepted but
     * do nothing.
     */
    @Override
    public void onScrollDirectionChanged(boolean scrollTop) {

    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onLoadFailed() {

    }
}
