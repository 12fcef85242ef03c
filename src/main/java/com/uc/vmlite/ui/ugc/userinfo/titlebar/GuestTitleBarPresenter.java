/*
 * Drives the title bar shown on another user's profile. It binds the user's detail into a
 * TitleBarGuestView, forwards scroll progress to it, and handles its back, more-menu and IM
 * clicks. Menu picks go through MoreMenuDialog back to onMenuItemClick, which blocks or unblocks
 * the user through UserBlockManager. The detail it reads lives in the dataModel set up by
 * TitleBarPresenter, so blocking, IM and follow updates do nothing until bindDetail has stored
 * one.
 */
package com.uc.vmlite.ui.ugc.userinfo.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.blocklist.UserBlockManager;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;

import java.util.ArrayList;
import java.util.List;

public class GuestTitleBarPresenter extends TitleBarPresenter implements
        TitleBarGuestView.GuestTitleBarListener,
        MoreMenuDialog.OnMenuItemClickListener {
    private TitleBarGuestView guestView;

    public GuestTitleBarPresenter(Context context, UserInfoParams params, Listener listener) {
        super(context, params, listener);
        // The guest view calls back into this presenter for its clicks and for isFollowed.
        guestView = new TitleBarGuestView(context, this);
    }

    @Override
    public View createView() {
        return guestView;
    }

    @Override
    protected void renderDetail(UGCUserDetail userDetailInfo, String refer) {
        guestView.bindUserDetail(userDetailInfo, refer);
    }

    @Override
    public void onScrolled(int scrollY, int maxY) {
        guestView.updateScrollProgress(scrollY, maxY);
    }

    @Override
    public void onBackClick() {
        listener.onBack();
    }

    @Override
    public void onMoreClick() {
        List<TitleMenuItem> list = new ArrayList<>();
        // Block state is checked by dataModel.getUserId(). The menu offers unblock (6) or block (5),
        // then cancel (0), which onMenuItemSelected ignores.
        if (UserBlockManager.getInstance().isBlocked(dataModel.getUserId())) {
            list.add(new TitleMenuItem(6, R.string.userinfo_moreitem_unblock));
        } else {
            list.add(new TitleMenuItem(5, R.string.userinfo_moreitem_block));
        }
        list.add(new TitleMenuItem(0, R.string.g_cancel));
        // Casts the context to Activity; the chosen item comes back through onMenuItemClick.
        MoreMenuDialog.show((Activity) context, list, this);
    }

    @Override
    public void onImClick() {
        // Signed-out users get the IM login dialog instead of opening chat.
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showImLoginDialog((Activity) context);
            return;
        }
        UGCUserDetail userDetailInfo = dataModel.getUserDetail();
        if (userDetailInfo == null) {
            return;
        }
        // Sends the same chat extras as the profile's message button, with refer fixed to
        // "usercenter".
        Router.findRoute("/Chat")
                .withString("userid", userDetailInfo.mUserId)
                .withString("useravatar", userDetailInfo.mUserAvatar)
                .withString("username", userDetailInfo.mUserName)
                .withString("follow", String.valueOf(userDetailInfo.mFollowFlag))
                .withString("refer", "usercenter")
                .navigate();
    }

    @Override
    public void onMenuItemClick(TitleMenuItem item) {
        // Nothing happens for a null item or before a detail is bound.
        if (item == null || dataModel.getUserDetail() == null) {
            return;
        }
        // 5: block, 6: unblock
        switch (item.id) {
            case 5:
                UserBlockManager.getInstance().setBlocked(dataModel.getUserDetail(), true);
                break;
            case 6:
                UserBlockManager.getInstance().setBlocked(dataModel.getUserDetail(), false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isFollowed() {
        // True only when a detail is bound and its follow flag is 1; the guest view uses this to
        // pick the follow state and IM visibility once scrolled.
        return dataModel.getUserDetail() != null && dataModel.getUserDetail().mFollowFlag == 1;
    }

    /**
     * Accepts only 0 or 1 and changes the follower count only when the flag changes, e.g. flag 1
     * with 5 followers and followFlag 0 gives flag 0 with 4. It redraws the guest view directly
     * with the mutated detail rather than through bindDetail.
     */
    public void setFollowFlag(int followFlag) {
        if (followFlag != 0 && followFlag != 1) {
            return;
        }
        UGCUserDetail userDetailInfo = dataModel.getUserDetail();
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
        guestView.bindUserDetail(userDetailInfo, dataModel.getRefer());
    }

    @Override
    public void showHint() {
    }
}
