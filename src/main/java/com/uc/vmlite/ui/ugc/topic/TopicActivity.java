/*
 * Shows one topic's header screen over a transparent window. Each launch or new intent goes
 * through TopicIntentParser, whose callbacks either bind the topic into TopicHeaderHolder or hide
 * the content, and the holder calls back into the TopicHeaderListener methods for back, share,
 * follow, unfollow and info. Follow and unfollow ask for login first when logged out, send one
 * request at a time, and on success update the header and post a UGCFollowEvent; the EventBus
 * subscriber at the end applies such events for the same user to the follow button.
 */
package com.uc.vmlite.ui.ugc.topic;

import android.content.Intent;
import android.os.Bundle;

import com.uc.vmlite.R;
import com.uc.vmlite.common.eventbus.BaseEventBusFragmentActivity;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.manager.user.LoginListener;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.m.request.FollowRequest;
import com.uc.vmlite.m.request.UnfollowRequest;
import com.uc.vmlite.share.ShareConfig;
import com.uc.vmlite.share.ShareHelper;
import com.uc.vmlite.share.ShareTypes;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.follow.ActivityPriority;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentCallback;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.VideoPlayStatistics;
import com.uc.vmlite.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicActivity extends BaseEventBusFragmentActivity implements TopicHeaderHolder.TopicHeaderListener {
    private TopicHeaderHolder contentView;
    private TopicIntentParser intentParser;
    /**
     * Guard against sending a second follow or unfollow request while one is pending; each
     * callback clears its flag on both success and error.
     */
    private boolean followInProgress = false;
    private boolean unfollowInProgress = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // A parse callback can fire synchronously inside parse when the cached topic is already
        // complete, so the callbacks create the content view themselves and the call on the next
        // line is then a no-op.
        parseIntent(getIntent());
        ensureContentView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initWindow() {
    //while this activity is running, window should be transparent
        getWindow().setFormat(-2);//PixelFormat.TRANSLUCENT;
        // Color 0 is fully transparent, so the decor adds no background of its own.
        getWindow().getDecorView().setBackgroundColor(0);
    }

    /**
     * Idempotent: the layout is inflated and the holder built only on the first call.
     */
    private void ensureContentView() {
        if (this.contentView == null) {
            setContentView(R.layout.ugc_video_topic_layout_new);
            this.contentView = new TopicHeaderHolder(this);
        }
    }

    private void parseIntent(Intent intent) {
        // One parser is reused for later intents; parse resets its state each time.
        if (this.intentParser == null) {
            this.intentParser = new TopicIntentParser();
        }
        this.intentParser.parse(intent, new ParseCallback() {
            @Override
            public void onParsed() {
                UGCVideo topic = TopicActivity.this.intentParser.getTopic();
                String refer = TopicActivity.this.intentParser.getRefer();
                // onParsed only fires when hasCompleteInfo holds, so activity and its activityId
                // are set here.
                TopicStats.setCreator(topic.activity.activityId);
                TopicActivity.this.ensureContentView();
                // For one intent this can run twice: first for a complete cached topic with
                // isReady false, then after the server fetch with isReady true.
                TopicActivity.this.contentView.bindTopic(topic, refer, TopicActivity.this.intentParser.isReady());
            }

            @Override
            public void onParseFailed() {
                LogUtils.log("TopicActivity", "intent parse fail");
                TopicActivity.this.ensureContentView();
                // A failure can follow an earlier onParsed, e.g. a cached topic was bound and then
                // the fetch failed, so this may hide content already shown.
                TopicActivity.this.contentView.hideContent();
            }
        });
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onShareClicked() {
        if (this.intentParser == null || this.intentParser.getTopic() == null) {
            return;
        }
        // Shares the topic as a hashtag, with its id as the value and its title as the message.
        ShareHelper shareHelper = new ShareHelper(this, ShareConfig.builder().setShareType(ShareTypes.ShareContentType.hashtag).setShareFrom("ugc_topic").setShareValue(this.intentParser.getTopicId()).setShareMsg(this.intentParser.getTopic().getTitle()).setUgcVideo(this.intentParser.getTopic()).build());
        shareHelper.showLinkSheet((VideoContentCallback) null);
    }

    @Override
    public void onFollowClicked() {
        if (!LoginHelper.isLoggedIn()) {
            // Only onLoginSuccess resumes the follow; a cancelled or failed login drops the click.
            requireLogin(new LoginListener() {
                @Override
                public void onLoginSuccess() {
                    TopicActivity.this.followAuthor();
                }

                @Override
                public void onLoginCancel() {
                }

                @Override
                public void onLoginFailure() {
                }
            });
            return;
        }
        followAuthor();
    }

    @Override
    public void onUnfollowClicked() {
        if (!LoginHelper.isLoggedIn()) {
            requireLogin(new LoginListener() {
                @Override
                public void onLoginSuccess() {
                    TopicActivity.this.unfollowAuthor();
                }

                @Override
                public void onLoginCancel() {
                }

                @Override
                public void onLoginFailure() {
                }
            });
            return;
        }
        unfollowAuthor();
    }

    @Override
    public void onInfoClicked() {
        NavigationUtils.openUserInfo(this, this.intentParser.getTopic().activity.activityId, "topic");
        TopicStats.reportTopicToAuthor();
    }

    @Override
    public boolean isActive() {
        // True only while the parser's topic has an activity with non-empty id, icon and name.
        return this.intentParser.hasCompleteInfo();
    }

    private void requireLogin(LoginListener listener) {
        Map<String, Object> params = new HashMap<>();
        // The topic's activity.activityId serves as the user id throughout: login params, profile,
        // follow requests and event matching.
        params.put("user_id", this.intentParser.getTopic().activity.activityId);
        LoginHelper.showFollowLoginDialog(this, params, listener, null);
    }

    private void followAuthor() {
        if (!this.followInProgress) {
            this.followInProgress = true;
            // Captured once so the success handler posts the id that was actually requested.
            final String userId = this.intentParser.getTopic().activity.activityId;
            FollowRequest.createSimple(userId, ActivityPriority.resolvePriority(getApplication()), VideoPlayStatistics.getPlayDetailWay(this), new BaseRequest.Callback2() {
                @Override
                public void onSuccess(BaseRequest.Result result) {
                    TopicActivity.this.followInProgress = false;
                    // Only statusCode 1 counts as success; any other result just clears the flag
                    // and leaves the header unchanged.
                    if (result != null && result.statusCode == 1) {
                        TopicActivity.this.contentView.setFollowState(true);
                        TopicStats.reportFollowTopic();
                        // Posted with 1 here and with 0 in unfollowAuthor, carrying the requested
                        // user id.
                        EventBus.getDefault().post(new UGCFollowEvent(userId, 1));
                    }
                }

                @Override
                public void onError(Exception e) {
                    TopicActivity.this.followInProgress = false;
                }
            }).execute();
        }
    }

    private void unfollowAuthor() {
        if (!this.unfollowInProgress) {
            this.unfollowInProgress = true;
            final String userId = this.intentParser.getTopic().activity.activityId;
            UnfollowRequest.create(userId, new BaseRequest.Callback2() {
                @Override
                public void onSuccess(BaseRequest.Result result) {
                    TopicActivity.this.unfollowInProgress = false;
                    if (result != null && result.statusCode == 1) {
                        TopicActivity.this.contentView.setFollowState(false);
                        TopicStats.reportUnfollowTopic();
                        EventBus.getDefault().post(new UGCFollowEvent(userId, 0));
                    }
                }

                @Override
                public void onError(Exception e) {
                    TopicActivity.this.unfollowInProgress = false;
                }
            }).execute();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent event) {
        // Ignores events while logged out, before the topic is complete, or for a different user
        // id.
        if (LoginHelper.isLoggedIn() && event != null && this.intentParser.hasCompleteInfo()
                && this.intentParser.getTopic().activity.activityId.equals(event.mUesrId)) {
            this.contentView.setFollowState(event.isFollowing());
        }
    }
}
