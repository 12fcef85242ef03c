/*
 * The header shown on the signed-in user's own profile: the host interaction row with edit,
 * notice, following and follower buttons, a Facebook login row and a notification badge. The
 * constructor shows the host row, finds the badge view, then runs init to set the login row and
 * refresh the badge once. A RedControl listener keyed by notification type updates the badge until
 * clearNotice removes it. bindDetail adds placeholder texts for missing age or hometown, and
 * clicks map to the matching listener callbacks.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.red.RedControl;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.RedView;

public class DetailInfoHostView extends DetailInfoBaseView {
    private FrameLayout editButton;
    private FrameLayout noticeButton;
    private TextView fbLoginButton;
    private TextView noticeTextView;

    private LinearLayout followingAchieve;
    private LinearLayout followerAchieve;

    private RedView noticeRedView;

    /**
     * Guards refreshBadgeOnce so the badge refresh runs at most once per view, even though init
     * can run again after a login.
     */
    private boolean hasTrackedShow = false;

    public DetailInfoHostView(Context context, DetailInfoListener listener) {
        super(context, listener);

        findViewById(R.id.ll_guest_interact_layout).setVisibility(GONE);
        findViewById(R.id.ll_host_interact_layout).setVisibility(VISIBLE);

        // Looked up after the base constructor, so it is still null while findViews and
        // setListeners run.
        noticeRedView = (RedView) findViewById(R.id.tv_notice_red_view_count);

        init();
    }

    /** Sets the login row and the notice badge for the current login; a login runs it again. */
    public void init() {
        updateFbLoginVisibility();
        RedControl.initDrawerRed(noticeRedView);
        refreshBadgeOnce();
    }

    @Override
    public void bindDetail(UGCUserDetail detail, String enterType) {
        super.bindDetail(detail, enterType);

        // Unlike the guest view, which hides empty rows, the owner sees "Not edited" when age is 0
        // or below or the hometown is empty.
        birth.setText(detail.mAge <= 0 ? "Not edited" : String.valueOf(detail.mAge));
        location.setText(TextUtils.isEmpty(detail.mHomeTown) ? "Not edited" : detail.mHomeTown);
        updateNoticeIcon();
        updateFbLoginVisibility();
    }

    public void refreshBadgeOnce() {
        if (!hasTrackedShow) {
            hasTrackedShow = true;
            RedControl.refreshBadge(4, 4);
        }
    }

    private void updateNoticeIcon() {
        // setCompoundDrawables draws with the drawable's own bounds, so a 24dp square is set
        // before attaching it to the left side.
        Drawable icon = getResources().getDrawable(R.drawable.userinfo_msg_normal);
        icon.setBounds(0, 0, DensityUtils.dpToPx(getContext(), 24.0f), DensityUtils.dpToPx(getContext(), 24.0f));
        noticeTextView.setCompoundDrawables(icon, null, null, null);
    }

    @Override
    protected void findViews() {
        super.findViews();

        fbLoginButton = (TextView) findViewById(R.id.tv_fb_login_button);

        followingAchieve = (LinearLayout) findViewById(R.id.ll_following_achieve);
        followerAchieve = (LinearLayout) findViewById(R.id.ll_follower_achieve);

        noticeButton = (FrameLayout) findViewById(R.id.fl_notice_button);
        editButton = (FrameLayout) findViewById(R.id.iv_profile_edit);

        noticeTextView = (TextView) findViewById(R.id.tv_notice_button);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        fbLoginButton.setOnClickListener(this);
        followingAchieve.setOnClickListener(this);
        followerAchieve.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // The registration is keyed by "TYPE_NOTIFICATION"; clearNotice removes it by the same
        // key, and each count update is passed to the badge view.
        RedControl.addListener("TYPE_NOTIFICATION", this::onNoticeMessage);
    }

    private void onNoticeMessage(String mod, int count) {
        RedControl.updateNoticeCount(noticeRedView, mod, count);
    }

    private void updateFbLoginVisibility() {
        // The login row appears only for a guest login with the Facebook app package installed;
        // otherwise it stays hidden.
        if (LoginHelper.isGuest() && DeviceUtils.isPackageInstalled(BaseApplication.getAppContext(), "com.facebook.katana")) {
            findViewById(R.id.ll_fb_login).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.ll_fb_login).setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler does no dispatch, so every id, including the avatar, is routed in this
        // switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fb_login_button:
                listener.onFacebookClick();
                break;
            case R.id.ll_following_achieve:
                listener.onFollowingClick();
                break;
            case R.id.ll_follower_achieve:
                listener.onFollowersClick();
                break;
            case R.id.fl_notice_button:
                listener.onNoticeClick();
                break;
            case R.id.iv_profile_edit:
                listener.onEditProfileClick();
                break;
            case R.id.iv_user_avatar:
                // The host passes null rather than the image view, while the guest view passes its
                // avatar.
                listener.onAvatarClick(null);
                break;
        }
    }

    public void clearNotice() {
        RedControl.removeListener("TYPE_NOTIFICATION");
    }
}
