/*
 * The Presenter behind a user profile page, which builds a UserMainView from a title bar, a detail
 * block and a video list, and keeps them in step with a detail loader. The title bar is the host
 * or guest kind, depending on whether the page's user ID is the current user. When a load returns,
 * bindDetail passes the detail to all three parts. Follow, like, delete, upload, profile-edit,
 * upgrade and feedback events mark work as pending or refresh parts. needsRefresh carries pending
 * work between lifecycle calls until the video list reports new data. The constructor registers
 * with Upload and EventBus, and onDestroy must run to unregister both.
 */
package com.uc.vmlite.ui.ugc.userinfo.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.uc.base.tracker.UgcTracker;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.entity.event.CommonEvent;
import com.uc.vmlite.entity.event.FeedbackEvent;
import com.uc.vmlite.entity.event.FollowNewVideoEvent;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.entity.event.UGCVideoDeleteSuccessEvent;
import com.uc.vmlite.entity.event.UGCVideoLikeEvent;
import com.uc.vmlite.entity.event.UpgradeEvent;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoContainer;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoStats;
import com.uc.vmlite.ui.ugc.userinfo.UserMainView;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoUtils;
import com.uc.vmlite.ui.ugc.userinfo.UserDetailLoader;
import com.uc.vmlite.ui.ugc.userinfo.detailinfo.DetailInfoPresenter;
import com.uc.vmlite.ui.ugc.userinfo.titlebar.GuestTitleBarPresenter;
import com.uc.vmlite.ui.ugc.userinfo.titlebar.HostTitleBarPresenter;
import com.uc.vmlite.ui.ugc.userinfo.titlebar.TitleBarPresenter;
import com.uc.vmlite.ui.ugc.userinfo.videos.UserVideosPresenter;
import com.uc.vmlite.widgets.ScrollHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoPresenter implements Presenter {
    private TitleBarPresenter titleBar;
    private DetailInfoPresenter detailInfo;
    private UserVideosPresenter videosView;
    private UserDetailLoader loader;
    private UserMainView userMainView;
    private Context context;
    private UserInfoParams userData;
    private TitleBarPresenter.Listener titleBarListener;
    private UserVideosPresenter.Listener videosListener;
    private UserInfoContainer.UserInfoListener hostListener;
    private UserMainView.MainViewListener mainViewListener;
    private String tag = UserInfoPresenter.class.getSimpleName();

    /**
     * Starts true, so the first attach or start loads. Follow, like and delete events set it
     * again. Only the video list's onDataChanged clears it, so a detail load alone leaves it set.
     */
    private boolean needsRefresh = true;
    /**
     * Mirrors onResume and onPause; loadIfNeeded reads it for pages with an upload button.
     */
    private boolean resumed = false;

    public UserInfoPresenter(Context context, UserInfoParams userData,
                             TitleBarPresenter.Listener titleBarListener, UserInfoContainer.UserInfoListener hostListener) {
        this.context = context;
        this.userData = userData;
        this.titleBarListener = titleBarListener;
        this.hostListener = hostListener;

        // Views and the loader are built before the listener and event registrations, so callbacks
        // never see null presenters. uploadListener, a field initializer, is already set when it
        // is added.
        initViews();
        Upload.addListener(uploadListener);
        EventBus.getDefault().register(this);

    }

    private void initViews() {
        // The choice is made once at construction; a page that later becomes the current user's
        // keeps its title bar type.
        this.titleBar = UserInfoUtils.isCurrentUser(userData.userId) ? new HostTitleBarPresenter(context, userData, titleBarListener) : new GuestTitleBarPresenter(context, userData, titleBarListener);
        this.detailInfo = new DetailInfoPresenter(context, userData);
        this.videosView = new UserVideosPresenter(context, userData.userId, userData.refer, getVideosListener());

        UserMainView.HeaderViews headerViews = new UserMainView.HeaderViews();
        headerViews.headerView = titleBar.createView();
        headerViews.pinnedView = detailInfo.createView();
        headerViews.footerView = videosView.createView();
        headerViews.showUploadButton = UserInfoUtils.isCurrentUser(userData.userId);
        userMainView = new UserMainView(context, headerViews, getMainViewListener());

        // A null detail is ignored. Otherwise the detail is stored on the shared params object,
        // bound to all parts, raises the host hint when there are unread items, and posts a
        // FollowNewVideoEvent if the detail reports new followed videos.
        loader = new UserDetailLoader(userData.userId, new UserDetailLoader.DetailCallback() {
            @Override
            public void onLoaded(UGCUserDetail detail) {
                if (detail != null) {
                    userData.userDetail = detail;
                    bindDetail(detail);

                    if (detail.mUnread > 0 && hostListener != null) {
                        hostListener.onHintShown();
                    }

                    if (detail.hasFollowNewVideo()) {
                        EventBus.getDefault().post(new FollowNewVideoEvent(0, true));
                    }
                }
            }
        });
    }

    public void cancelLoads() {
        if (loader != null) {
            loader.load();
        }
        if (videosView != null) {
            videosView.load();
        }
    }

    /**
     * Created lazily once, then the same instance is returned on later calls.
     */
    private UserMainView.MainViewListener getMainViewListener() {
        if (mainViewListener == null) {
            mainViewListener = new UserMainView.MainViewListener() {
                @Override
                public void onRefreshRequested() {
                    videosView.setAutoLoadFirstTab(true);
                    videosView.setAutoLoadSecondTab(true);
                    videosView.refreshTabs();
                    loader.load();
                }

                @Override
                public void onScroll(int scrollY, int maxY) {
                    titleBar.onScrolled(scrollY, maxY);
                }

                @Override
                public void onRecordRequested() {
                    // Runs only when the page has a user ID; it marks the first tab for auto-load
                    // and reloads videos and the detail.
                    if (hasLoggedIn()) {
                        videosView.setAutoLoadFirstTab(true);
                        refreshVideos();
                        loader.load();
                    }
                }
            };
        }

        return mainViewListener;
    }

    private UserVideosPresenter.Listener getVideosListener() {
        if (videosListener == null) {
            videosListener = new UserVideosPresenter.Listener() {
                @Override
                public void onItemSelected(ScrollHelper.Scrollable current) {
                    if (userMainView != null) {
                        userMainView.setScrollableView(current);
                    }
                }

                @Override
                public void onDataChanged() {
                    userMainView.stopRefresh();
                    needsRefresh = false;
                }
            };
        }
        return videosListener;
    }

    private boolean hasLoggedIn() {
        // Judged only by a non-empty user ID in the params; for example, an empty ID gives false
        // and blocks video reloads.
        return !TextUtils.isEmpty(userData.userId);
    }

    private void refreshVideos() {
        if (videosView != null && hasLoggedIn()) {
            videosView.load();
        }
    }

    @Override
    public void attachView(ViewGroup container) {
        // A null container does nothing; otherwise any earlier children are removed before the
        // main view is added and a load is tried.
        if (container != null) {
            container.removeAllViews();
            container.addView(userMainView);
            loadIfNeeded();
            UserInfoStats.trackAuthorEnter(userData.userId, userData.refer, UserInfoStats.TYPE_SHARE);
        }
    }

    @Override
    public void onResume() {
        resumed = true;

        // Video work left pending by events, or by a start before the page resumed, is done here.
        if (needsRefresh) {
            refreshVideos();
        }
        UserInfoStats.trackAuthorEnter(userData.userId, userData.refer, userData.enterType);
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    @Override
    public void onProfileEnter() {
        UgcTracker.trackProfileEnter("subject");
    }

    @Override
    public void onProfileExit() {
        UgcTracker.trackProfileExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        titleBar.onCreate(savedInstanceState);
        videosView.onCreate(savedInstanceState);
        detailInfo.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // "subject" marks the viewer's own profile and "object" someone else's.
        String type = UserInfoUtils.isCurrentUser(userData.userId) ? "subject" : "object";
        UgcTracker.trackProfileEnter(type);

        titleBar.onStart();
        videosView.onStart();
        detailInfo.onStart();

        loadIfNeeded();
    }

    private void loadIfNeeded() {
        // For a page with an upload button, videos load only while resumed. Since onStart runs
        // before onResume, start loads just the detail, and onResume then reloads videos because
        // needsRefresh is still true. Other pages reload videos immediately; the detail loads in
        // both cases.
        if (needsRefresh) {
            if (userData.showUploadButton) {
                if (resumed) {
                    refreshVideos();
                }
            } else {
                refreshVideos();
            }
            loader.load();
        }
    }

    @Override
    public void onStop() {
        UgcTracker.trackProfileExit();

        titleBar.onStop();
        videosView.onStop();
        detailInfo.onStop();
    }

    @Override
    public void onDestroy() {
        // Must pair with the registrations in the constructor, or the bus and Upload keep this
        // presenter reachable.
        titleBar.onDestroy();
        videosView.onDestroy();
        detailInfo.onDestroy();

        Upload.removeListener(uploadListener);
        EventBus.getDefault().unregister(this);
    }

    private Upload.Listener uploadListener = new Upload.Listener() {
        @Override
        public void onSuccess(UgcVideoInfo info, UGCVideo video) {
            super.onSuccess(info, video);
            if (video != null && hasLoggedIn()) {
                videosView.setAutoLoadFirstTab(true);

                refreshVideos();
                loader.load();
            }
        }
    };

    private void bindDetail(UGCUserDetail detail) {
        // The tab titles get the video and liked-video counts before the title bar and detail
        // block are bound.
        videosView.updateTabTitles(detail.mVideoNum, detail.mLikeVideoNum);
        titleBar.bindDetail(detail);
        detailInfo.bindDetail(detail);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileUpdateSuccessEventMainThread(CommonEvent event) {
        // Only events with status 1 refresh the detail block; other statuses are ignored.
        if (event != null && event.mStatus == 1) {
            refreshProfile();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent event) {
        // Events without a user id are ignored. Otherwise the flag goes to both the detail block
        // and the title bar when it is this page's user, and a reload is marked pending.
        if (event != null && !TextUtils.isEmpty(event.mUesrId)) {
            if (TextUtils.equals(event.mUesrId, userData.userId)) {
                setFollowStatus(event.mFollowFlag);
            }

            // Set for any follow change with a user ID, not only this page's user, because the
            // counts may change.
            needsRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeEventMainThread(UpgradeEvent event) {
        // The title bar is forced visible so the hint can be seen, and the host is told too.
        titleBar.showHint();
        titleBar.setVisible(true);
        if (hostListener != null) {
            hostListener.onHintShown();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCVideoLikeEventMainThread(UGCVideoLikeEvent event) {
        if (event != null && event.mUGCVideo != null) {
            // Likes change the second tab, so it is marked for auto-load and reloaded on the next
            // resume.
            needsRefresh = true;

            videosView.setAutoLoadSecondTab(true);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCVideoDeleteSuccessEvent(UGCVideoDeleteSuccessEvent event) {
        if (event != null && !TextUtils.isEmpty(event.videoId)) {
            // A deletion changes the first tab, which is marked for auto-load at the next refresh.
            needsRefresh = true;

            videosView.setAutoLoadFirstTab(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedbackEventMainThread(FeedbackEvent event) {
        if (event != null) {
            // Only a positive count logs the analytics event and shows the hint; zero or less does
            // nothing.
            if (event.getmCount() > 0) {
                Analytics.getInstance().logEvent("feedback_red");
                titleBar.showHint();
                if (hostListener != null) {
                    hostListener.onHintShown();
                }
            }
        }
    }

    private void setFollowStatus(int flag) {
        detailInfo.setFollowFlag(flag);
        // Only the guest title bar shows a follow state; the host title bar is left unchanged.
        if (titleBar instanceof GuestTitleBarPresenter) {
            ((GuestTitleBarPresenter) titleBar).setFollowFlag(flag);
        }
    }

    private void refreshProfile() {
        // The profile block reloads itself; the video tabs are not touched.
        detailInfo.refresh();
    }

}
