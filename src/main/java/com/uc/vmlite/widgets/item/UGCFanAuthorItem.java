/*
 * Builds a follower or following row from a layout and binds one UGCFollow to it. The follow state
 * and user id go to FollowView, which handles follow and unfollow in place.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCFollow;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.widgets.round.FollowView;

/**
 * Row of a follower or following list: avatar, name, biography and a follow button that follows
 * or unfollows the user in place.
 */
public class UGCFanAuthorItem extends RelativeLayout {

    private ImageView avatarView;
    private TextView nameView;
    private TextView biographyView;
    private FollowView followView;

    public UGCFanAuthorItem(Context context) {
        this(context, null);
    }

    public UGCFanAuthorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.list_item_selector);
        // Inflates the row layout into this view, then looks up each child once; ids missing from
        // that layout would leave the fields null.
        inflate(context, R.layout.ugc_fan_author_item, this);
        avatarView = (ImageView) findViewById(R.id.iv_author_cover);
        nameView = (TextView) findViewById(R.id.tv_name);
        biographyView = (TextView) findViewById(R.id.tv_biography);
        followView = (FollowView) findViewById(R.id.follow_view);
    }

    /**
     * Shows the user of follow; the follow button reports its clicks under scene and source.
     */
    public void bindData(UGCFollow follow, int position, String scene, String source, DisplayImageOptions options) {
        // A null follow returns early, so the views keep whatever was last bound.
        if (follow == null) {
            return;
        }
        ImageLoaderManager.getInstance().displayResolvedDefault(follow.mUserAvatar, avatarView, options);
        nameView.setText(follow.mUserName);
        biographyView.setText(follow.mBiography);
        // An empty biography is hidden so the row takes no space for it.
        biographyView.setVisibility(TextUtils.isEmpty(follow.mBiography) ? View.GONE : View.VISIBLE);
        // The row position goes to the follow button along with the user id, the current follow
        // state, and the scene and source for its click reports.
        followView.setPosition(position);
        followView.bind(follow.mUserId, follow.isFollowing(), scene, source, "", "");
    }
}
