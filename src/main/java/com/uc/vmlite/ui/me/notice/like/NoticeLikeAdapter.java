/*
 * Binds each NoticeMsg to a like row. The avatar and names come from the message's users, the
 * label is fixed, the time is relative to the message's creation time, and the cover comes from
 * its video. Click handlers are set on every bind and go through NavigationUtils with the source
 * "notice_like".
 */
package com.uc.vmlite.ui.me.notice.like;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.me.notice.text.NoticeTextUtils;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageUrlUtils;
import com.uc.vmlite.utils.TimeUtils;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * Rows of the like notices: the likers' avatar and names, the time and the liked video's cover.
 * The avatar opens the liker, or the list of likers when there are several; the row opens the video.
 */
public class NoticeLikeAdapter extends BaseRecyclerAdapter<NoticeMsg> {

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_like_item, parent, false);
        return new LikeViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeMsg msg = getItems().get(position);
        LikeViewHolder vh = (LikeViewHolder) holder;
        // users may be null or empty. The avatar then gets an empty url, and openUsers does
        // nothing.
        List<User> users = msg.getUser();
        // The avatar is the first liker's, the one the names start with.
        NoticeTextUtils.loadAvatar(users == null || users.isEmpty() ? "" : users.get(0).getAvatar_url(), vh.avatarView);
        NoticeTextUtils.bindUserNames(vh.nameView, msg);
        vh.desView.setText(R.string.notice_type_like);
        vh.timeView.setText(TimeUtils.formatRelativeTime(AppContextProvider.getContext(), msg.getCTime()));
        // Without a video the cover shows the default notice image, and a row tap does nothing,
        // because openVideo checks the same null.
        if (msg.getVideo() == null) {
            vh.coverView.setImageResource(R.drawable.image_default_notice);
        } else {
            NoticeTextUtils.loadNoticeImage(ImageUrlUtils.getUgcUrl(msg.getVideo(), DensityUtils.dpToPx(AppContextProvider.getContext(), 48)), vh.coverView);
        }
        // Listeners are replaced on every bind because rows are recycled. Each lambda captures
        // this bind's msg, so a reused row never opens an older message.
        vh.avatarView.setOnClickListener(v -> openUsers(v, msg));
        vh.itemView.setOnClickListener(v -> openVideo(msg));
    }

    private static void openUsers(View v, NoticeMsg msg) {
        List<User> users = msg.getUser();
        if (users == null || users.isEmpty()) {
            return;
        }
        // Several likers open the liker list with the whole message. A single liker opens that
        // user's profile directly.
        if (users.size() > 1) {
            NavigationUtils.openNoticeUserList(v.getContext(), msg);
        } else {
            NavigationUtils.openUserInfo(v.getContext(), users.get(0).getUid(), "notice_like");
        }
    }

    private static void openVideo(NoticeMsg msg) {
        if (msg.getVideo() != null) {
            NavigationUtils.openVideoDetail(msg.getVideo(), "notice_like");
        }
    }

    /**
     * Looks up the five views once per inflated row, so binding does no findViewById.
     */
    static class LikeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView desView;
        TextView timeView;
        ImageView coverView;

        LikeViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_notice_item_like_avatar);
            nameView = itemView.findViewById(R.id.tv_notice_item_like_name);
            desView = itemView.findViewById(R.id.tv_notice_item_like_des);
            timeView = itemView.findViewById(R.id.tv_notice_item_like_time);
            coverView = itemView.findViewById(R.id.iv_notice_item_like_cover);
        }
    }
}
