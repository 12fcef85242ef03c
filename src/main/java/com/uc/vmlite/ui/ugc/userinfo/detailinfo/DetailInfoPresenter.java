/*
 * Presents the detail block of a user page. It picks a host view when the profile belongs to the
 * current user and a guest view otherwise, then routes that view's clicks to login, chat, follow,
 * notice and profile-editing screens. Profile data lives in a UserInfoModel that wraps the page
 * parameters; bindDetail, setFollowFlag and refresh write or read it and then push it to the view.
 * The presenter registers on the default EventBus in onCreateImpl and unregisters in
 * onDestroyImpl, so user events reach it only between those two lifecycle calls.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.red.RedControl;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoUtils;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoPage;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailInfoPresenter extends UserInfoPage implements DetailInfoBaseView.DetailInfoListener {
    private Context context;
    private DetailInfoBaseView detailView;
    private UserInfoModel model;

    public DetailInfoPresenter(Context context, UserInfoParams params) {
        this.context = context;
        this.model = new UserInfoModel(params);
        // The view type is fixed here; later calls check instanceof DetailInfoHostView before
        // using host-only methods.
        if (UserInfoUtils.isCurrentUser(params.userId)) {
            detailView = new DetailInfoHostView(context, this);
        } else {
            detailView = new DetailInfoGuestView(context, this);
        }
    }

    @Override
    public View createView() {
        return detailView;
    }

    /**
     * Stores the detail first, so click handlers that read the model see the same object the view
     * shows.
     */
    public void bindDetail(UGCUserDetail userDetail) {
        model.setUserDetail(userDetail);
        detailView.bindDetail(userDetail, model.getReferFrom());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent event) {
        // Only message code 1 re-initialises the view, and only when it is the host view.
        if (event.getUserMsg() == 1) {
            if (detailView instanceof DetailInfoHostView) {
                ((DetailInfoHostView) detailView).init();
            }
        }
    }

    @Override
    protected void onDestroyImpl() {
        super.onDestroyImpl();
        if (detailView instanceof DetailInfoHostView) {
            ((DetailInfoHostView) detailView).clearNotice();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Pairs with the unregister in onDestroyImpl; onUserEventMainThread receives events only
        // while registered.
        EventBus.getDefault().register(this);
    }

    /**
     * Accepts only 0 or 1 and needs a bound detail. The follower count moves only on a real
     * change: flag 0 with 10 followers becomes flag 1 with 11. A second call with 1 keeps 11 but
     * still rebinds.
     */
    public void setFollowFlag(int followFlag) {
        if (followFlag != 0 && followFlag != 1) {
            return;
        }
        UGCUserDetail userDetailInfo = model.getUserDetail();
        if (userDetailInfo == null) {
            return;
        }
        int oldFlag = userDetailInfo.mFollowFlag;
        if (oldFlag != followFlag) {
            userDetailInfo.mFollowFlag = followFlag;
            if (followFlag == 1) {
                userDetailInfo.mFollowerNum += 1;
            } else {
                userDetailInfo.mFollowerNum -= 1;
            }
        }
        bindDetail(userDetailInfo);
    }

    public void refresh() {
        // Overwrites fields of the already bound detail with the logged-in user's profile, then
        // redraws with that same object.
        model.refreshFromLoginUser();
        detailView.bindDetail(model.getUserDetail(), model.getReferFrom());
    }

    @Override
    public void onAvatarClick(ImageView avatarView) {
        // A null avatar view is handled as an edit-profile click.
        if (avatarView == null) {
            onEditProfileClick();
        } else {
            openAvatar(avatarView);
        }
    }

    @Override
    public void onFacebookClick() {
        // Casts the context to Activity, as onMessageClick also does, so an Activity context is
        // required.
        LoginHelper.startLogin((Activity) context, "facebook", "me", null);
    }

    @Override
    public void onMessageClick() {
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showImLoginDialog((Activity) context);
            return;
        }
        UGCUserDetail userDetailInfo = model.getUserDetail();
        if (userDetailInfo == null) {
            return;
        }
        Router.findRoute("/Chat")
                .withString("userid", userDetailInfo.mUserId)
                .withString("useravatar", userDetailInfo.mUserAvatar)
                .withString("username", userDetailInfo.mUserName)
                .withString("follow", String.valueOf(userDetailInfo.mFollowFlag))
                .withString("refer", "usercenter")
                .navigate();
    }

    @Override
    public void onFollowingClick() {
        if (model.getUserDetail() != null) {
            // Passes 0 here and 1 from onFollowersClick to the same follow page.
            NavigationUtils.openMeFollow(context, 0, "userinfo");
        }
    }

    @Override
    public void onFollowersClick() {
        if (model.getUserDetail() != null) {
            NavigationUtils.openMeFollow(context, 1, "userinfo");
        }
    }

    @Override
    public void onNoticeClick() {
        // Falls back to 0 unread when no detail is bound, and clears the notice marker after
        // opening IM.
        int unReadNum = 0;
        if (model.getUserDetail() != null) {
            unReadNum = model.getUserDetail().mUnread;
        }
        NavigationUtils.openIm(context, unReadNum, "notice");
        RedControl.clearNoticeChange();
    }

    @Override
    public void onEditProfileClick() {
        if (model.getUserDetail() != null) {
            Router.findRoute("/ProfileEdit").navigate();
        }
    }

    private void openAvatar(ImageView view) {
        UGCUserDetail userDetailInfo = model.getUserDetail();
        if (userDetailInfo != null) {
            NavigationUtils.openPicture(context, userDetailInfo.mUserAvatar, view);
            AvatarClickTracker.reportAvatarClick(model.getUserId(), model.getReferFrom());
        }
    }
}
