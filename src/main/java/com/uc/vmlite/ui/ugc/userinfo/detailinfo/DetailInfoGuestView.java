/*
 * The header shown when viewing another user's profile: the guest interaction row with a follow
 * widget and a message entry, plus age and hometown rows that hide when empty. bindDetail fills
 * the base fields first and then the follow state and the age and hometown rows. Clicks on the
 * avatar and the message entry are passed to the listener.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.utils.DensityUtils;

public class DetailInfoGuestView extends DetailInfoBaseView {
    private UserFollowWidget followWidget;
    private UserImEntranceView imEntrance;

    public DetailInfoGuestView(Context context, DetailInfoListener listener) {
        super(context, listener);

        // The layout holds both host and guest rows, so the guest view shows its own row and hides
        // the host row and the Facebook login row.
        findViewById(R.id.ll_fb_login).setVisibility(GONE);
        findViewById(R.id.ll_guest_interact_layout).setVisibility(VISIBLE);
        findViewById(R.id.ll_host_interact_layout).setVisibility(GONE);
    }

    @Override
    protected void findViews() {
        super.findViews();
        followWidget = (UserFollowWidget) findViewById(R.id.ll_follow_main);

        // The follow icon is fixed at 32dp here, matching the square size used for the followed
        // state.
        followWidget.setIconSize(DensityUtils.dpToPx(getContext(), 32.0f));

        imEntrance = (UserImEntranceView) findViewById(R.id.ll_im_entrance);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        imEntrance.setOnClickListener(this);
    }

    @Override
    public void bindDetail(UGCUserDetail detail, String enterType) {
        super.bindDetail(detail, enterType);

        bindFollow(detail, enterType);
        bindAgeAndHomeTown(detail);
    }

    @Override
    public void onClick(View v) {
        // The base handler does no dispatch, so routing by view id happens only in this override.
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.ll_im_entrance) {
            listener.onMessageClick();
        } else if (id == R.id.iv_user_avatar) {
            listener.onAvatarClick(avatar);
        }
    }

    /**
     * setEnable comes before setState because the widget reads the enabled flag only when setState
     * refreshes it. A followed user gets state 3, a 32dp square icon and an expanded message
     * entry; otherwise state 2 takes the remaining width and the entry is compact.
     */
    private void bindFollow(UGCUserDetail detail, String enterType) {
        followWidget.setEnable(true);
        followWidget.bind(detail.mUserId, detail.isFollowing(), "userinfo", enterType, "", "");
        if (detail.isFollowing()) {
            followWidget.setState(3);
            followWidget.updateGradient();
            imEntrance.showExpanded();
        } else {
            followWidget.setState(2);
            followWidget.reportSearchClick();

            imEntrance.showCompact();
        }
    }

    private void bindAgeAndHomeTown(UGCUserDetail detail) {
        // An age of 0 or below counts as unset and hides the row; for example, 25 shows "25".
        if (detail.mAge <= 0) {
            birth.setVisibility(GONE);
        } else {
            birth.setText(String.valueOf(detail.mAge));
        }

        if (TextUtils.isEmpty(detail.mHomeTown)) {
            location.setVisibility(GONE);
        } else {
            location.setText(detail.mHomeTown);
        }

        // The whole description block is hidden only when birth, location and biography are all
        // gone, so no empty box remains.
        if (birth.getVisibility() == GONE && location.getVisibility() == GONE && biography.getVisibility() == GONE) {
            findViewById(R.id.user_detail_info_desc).setVisibility(GONE);
        }
    }
}
