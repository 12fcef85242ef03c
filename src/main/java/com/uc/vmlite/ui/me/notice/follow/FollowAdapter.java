/*
 * Binds follow-notice messages to rows: each row shows the first user of a NoticeMsg with avatar,
 * name, follow source and relative time, plus either a follow button or an arrow.
 * onBindItemViewHolder runs the bind steps in turn on one FollowerViewHolder. The user's relation
 * field decides which control shows. Tapping the follow button swaps it for the arrow on screen,
 * and tapping the row opens that user's profile.
 */
package com.uc.vmlite.ui.me.notice.follow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.me.notice.text.NoticeTextUtils;
import com.uc.vmlite.utils.TimeUtils;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

public class FollowAdapter extends BaseRecyclerAdapter {

	@Override public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notice_follower_item, viewGroup, false);
		return new FollowerViewHolder(view);
	}

	@SuppressWarnings("unchecked") @Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Items are held untyped by the base adapter, so each one is cast to NoticeMsg here.
		NoticeMsg item = (NoticeMsg) getItems().get(position);
		FollowerViewHolder followerViewHolder = (FollowerViewHolder) holder;
		bindAvatar(followerViewHolder, item);
		bindInfo(followerViewHolder, item);
		bindFollowState(followerViewHolder, item);
		bindClick(followerViewHolder, item);
	}

	private void bindAvatar(FollowerViewHolder vh, NoticeMsg msg) {
		// Reads the first user's avatar URL, so it relies on the user list holding at least one
		// entry.
		String url = msg.getUser().get(0).getAvatar_url();
		NoticeTextUtils.loadAvatar(url, vh.avatarView);
	}

	private void bindInfo(FollowerViewHolder vh, NoticeMsg msg) {
		if (msg.getUser().size() <= 0) return;
		User fromUser = msg.getUser().get(0);
		vh.nameView.setText(fromUser.getNickname());
		String source = fromUser.getFollowSource();
		vh.sourceView.setText(source);
		// An empty or null source hides both the source text and its divider, so no stray
		// separator shows.
		int visibility = TextUtils.isEmpty(source) ? View.GONE : View.VISIBLE;
		vh.sourceView.setVisibility(visibility);
		vh.dividerView.setVisibility(visibility);
		vh.timeView.setText(TimeUtils.formatRelativeTime(AppContextProvider.getContext(), msg.getCTime()));
	}

	private void bindFollowState(FollowerViewHolder vh, NoticeMsg msg) {
		vh.arrowView.setVisibility(isNotFollowed(msg) ? View.GONE : View.VISIBLE);
		vh.followButton.setVisibility(isNotFollowed(msg) ? View.VISIBLE : View.GONE);
		// Checks the visibility just set, so the button is bound with the user's uid only when it
		// will be shown.
		if (vh.followButton.getVisibility() == View.VISIBLE) {
			User fromUser = msg.getUser().get(0);
			vh.followButton.bind(fromUser.getUid(), false, "notice_follow", "UGCMe", "", "");
		}
		bindFollowClick(vh, msg);
	}

	private void bindClick(final FollowerViewHolder vh, final NoticeMsg msg) {
		vh.itemView.setOnClickListener(view -> onItemClick(vh, msg, view));
	}

	private static void onItemClick(final FollowerViewHolder vh, final NoticeMsg msg, final View view) {
		NavigationUtils.openUserInfo(vh.itemView.getContext(), msg.getUser().get(0).getUid(), "notice_follow");
	}

	private void bindFollowClick(final FollowerViewHolder vh, final NoticeMsg msg) {
		vh.followButton.setClickListener(view -> onFollowClick(vh, view));
	}

	/**
	 * Hides the button and shows the arrow, the same state bindFollowState gives a user who is
	 * already followed.
	 */
	private static void onFollowClick(final FollowerViewHolder vh, final View v) {
		vh.arrowView.setVisibility(View.VISIBLE);
		vh.followButton.setVisibility(View.GONE);
	}

	private boolean isNotFollowed(NoticeMsg msg) {
		// A relation value of "0" counts as not followed; any other value shows the arrow instead
		// of the button.
		return msg.getUser().get(0).getRs().equals("0") ? true : false;
	}
}
