/*
 * Renders the guest title bar: a back button, the user's name, a more menu, an IM button and a
 * follow widget, with clicks forwarded to a GuestTitleBarListener. Scroll position decides the
 * layout. At the top the more button shows and the follow widget is in state 0. Once scrolled, the
 * more button hides and the follow widget and IM button reflect the listener's isFollowed().
 * bindUserDetail checks the more button's visibility to know which layout is current.
 */
package com.uc.vmlite.ui.ugc.userinfo.titlebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.ui.ugc.userinfo.detailinfo.UserFollowWidget;
import com.uc.vmlite.utils.DensityUtils;

public class TitleBarGuestView extends FrameLayout implements View.OnClickListener {
    private TextView nameView;
    private ImageView backView;
    private ImageView moreView;
    private View dividerView;
    private UserFollowWidget followWidget;
    private View imView;

    private GuestTitleBarListener listener;

    public interface GuestTitleBarListener {
        void onBackClick();

        void onMoreClick();

        void onImClick();

        boolean isFollowed();
    }

    public TitleBarGuestView(Context context, GuestTitleBarListener listener) {
        super(context);
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.user_info_guest_titlebar,
                this, true);
        backView = (ImageView) findViewById(R.id.iv_guest_user_back);
        backView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_guest_user_name);
        moreView = (ImageView) findViewById(R.id.iv_guest_more);
        moreView.setOnClickListener(this);
        imView = findViewById(R.id.iv_guest_im);
        imView.setOnClickListener(this);
        dividerView = findViewById(R.id.title_bar_divider);
        followWidget = (UserFollowWidget) findViewById(R.id.usw_guest_follow);
        // 24dp is converted to pixels for the follow widget's icon, while the text size is passed
        // as 14.
        followWidget.setIconSize(DensityUtils.dpToPx(getContext(), 24.0F));
        followWidget.setTextSize(14);
    }

    public void bindUserDetail(UGCUserDetail userDetail, String refer) {
        nameView.setText(userDetail.mUserName);
        followWidget.bind(
                userDetail.mUserId,
                userDetail.isFollowing(),
                "userinfo",
                refer, "", "");

        // A hidden more button means the bar is in its scrolled layout, so the follow state is
        // reapplied from the new detail: 3 when following, 2 otherwise. The IM button shows only
        // when following.
        if (moreView.getVisibility() != View.VISIBLE) {
            followWidget.setState(userDetail.isFollowing() ? 3 : 2);
            followWidget.setTextVisibility(View.GONE);
            imView.setVisibility(userDetail.isFollowing() ? VISIBLE : GONE);
        }
    }

    public void updateScrollProgress(int scrollY, int total) {
        dividerView.setVisibility(scrollY == 0 ? View.GONE : View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
        // The name fades in with scroll: scrollY 50 of 200 gives alpha 0.25.
        nameView.setAlpha(scrollY * 1f / total);
        if (scrollY == 0) {
            moreView.setVisibility(View.VISIBLE);
            followWidget.setState(0);
            imView.setVisibility(GONE);
        } else {
            moreView.setVisibility(View.GONE);
            followWidget.setState(listener.isFollowed() ? 3 : 2);
            followWidget.setTextVisibility(View.GONE);
            imView.setVisibility(listener.isFollowed() ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the back, more and IM views register this listener.
        switch (v.getId()) {
            case R.id.iv_guest_user_back:
                listener.onBackClick();
                break;
            case R.id.iv_guest_more:
                listener.onMoreClick();
                break;
            case R.id.iv_guest_im:
                listener.onImClick();
                break;
            default:
                break;
        }
    }
}
