/*
 * A profile header that inflates the shared user detail layout and fills it from a UGCUserDetail:
 * avatar, gender icon, name, ID, three counters and an optional biography. The constructor
 * inflates the layout and then calls findViews and setListeners, which subclasses override to look
 * up and wire their own views. Clicks on the avatar come to onClick, and subclasses turn them into
 * DetailInfoListener calls. bindDetail can be called again for each new detail.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.utils.TextFormatUtils;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoUtils;

public class DetailInfoBaseView extends LinearLayout implements View.OnClickListener {
    protected ImageView avatar;
    private ImageView gender;
    private TextView name;
    private TextView id;
    private TextView following;
    private TextView follower;
    private TextView likes;
    protected TextView birth;
    protected TextView location;
    protected TextView biography;

    /**
     * Receives the click callbacks; subclasses call it from their onClick overrides.
     */
    protected DetailInfoListener listener;

    /**
     * init runs inside this constructor, so overridden findViews and setListeners execute before
     * any subclass field initializer; a subclass view field given an initializer would be reset
     * after lookup.
     */
    public DetailInfoBaseView(Context context, DetailInfoListener listener) {
        super(context);

        this.listener = listener;

        init();
    }

    private void init() {
        // Attaching to this view with attachToRoot true must happen before findViews, which
        // searches the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.user_detail_info, this, true);

        findViews();
        setListeners();
    }

    public void bindDetail(UGCUserDetail detail, String enterType) {
        UserInfoUtils.loadAvatar(detail.mUserAvatar, avatar);

        bindGender(detail);

        name.setText(detail.mUserName);
        id.setText("ID:" + detail.mUserId);
        // Each count goes through String.valueOf before formatting, so the formatter always
        // receives a numeric string such as "1500".
        following.setText(TextFormatUtils.formatCountString(String.valueOf(detail.mFollowingNum)));
        follower.setText(TextFormatUtils.formatCountString(String.valueOf(detail.mFollowerNum)));
        likes.setText(TextFormatUtils.formatCountString(String.valueOf(detail.mLikedNum)));

        // A literal "null" string is treated like an empty biography, and the row is hidden
        // instead of showing that word.
        if (!TextUtils.isEmpty(detail.mBiography) && !"null".equals(detail.mBiography)) {
            biography.setVisibility(View.VISIBLE);
            biography.setText(detail.mBiography);
        } else {
            biography.setVisibility(View.GONE);
        }
    }

    protected void findViews() {
        avatar = (ImageView) findViewById(R.id.iv_user_avatar);
        gender = (ImageView) findViewById(R.id.iv_user_gender);
        name = (TextView) findViewById(R.id.tv_author_name);
        id = (TextView) findViewById(R.id.tv_author_id);
        following = (TextView) findViewById(R.id.tv_following_num);
        follower = (TextView) findViewById(R.id.tv_follower_num);
        likes = (TextView) findViewById(R.id.tv_likes_num);
        birth = (TextView) findViewById(R.id.tv_author_birth);
        location = (TextView) findViewById(R.id.tv_author_location);
        biography = (TextView) findViewById(R.id.tv_author_desc);
    }

    protected void setListeners() {
        avatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Only male or female shows an icon; any other value hides the gender view.
     */
    private void bindGender(UGCUserDetail detail) {
        if (detail.isMale()) {
            gender.setImageResource(R.drawable.author_gender_male);
        } else if (detail.isFemale()) {
            gender.setImageResource(R.drawable.author_gender_female);
        } else {
            gender.setVisibility(View.GONE);
        }
    }

    /**
     * The guest and host views each call a subset of these callbacks.
     */
    public interface DetailInfoListener {
        void onAvatarClick(ImageView avatarImg);

        void onEditProfileClick();

        void onFacebookClick();

        void onFollowingClick();

        void onFollowersClick();

        void onMessageClick();

        void onNoticeClick();
    }
}
