/*
 * Holds the views of one follow-notice row, found once by id when the holder is created so
 * FollowAdapter can reuse them on every bind.
 */
package com.uc.vmlite.ui.me.notice.follow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.widgets.round.FollowView;

class FollowerViewHolder extends RecyclerView.ViewHolder {
	ImageView avatarView;
	TextView nameView;
	TextView sourceView;
	TextView timeView;
	FollowView followButton;
	ImageView arrowView;
	/**
	 * Shown and hidden together with sourceView, and only its visibility is used, so it is kept as
	 * a plain View.
	 */
	View dividerView;

	FollowerViewHolder(View itemView) {
		super(itemView);
		avatarView = (ImageView) itemView.findViewById(R.id.iv_notice_follower_avatar);
		nameView = (TextView) itemView.findViewById(R.id.tv_notice_item_follower_name);
		sourceView = (TextView) itemView.findViewById(R.id.tv_notice_item_follower_src);
		timeView = (TextView) itemView.findViewById(R.id.tv_notice_item_follower_time);
		// followButton and arrowView are always set to opposite visibility by FollowAdapter.
		followButton = (FollowView) itemView.findViewById(R.id.notice_item_follower_follow);
		arrowView = (ImageView) itemView.findViewById(R.id.iv_notice_item_follow_arrow);
		dividerView = itemView.findViewById(R.id.tv_notice_item_follower_divider);
	}
}
