/*
 * Holds the views of one comment notice row. They are looked up by ID once, when the holder is
 * created, so CommentAdapter can rebind a recycled row without searching again. The fields are
 * package-private and are read directly by the adapter.
 */
package com.uc.vmlite.ui.me.notice.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.vmlite.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    ImageView avatarView;
    TextView nameView;
    TextView contentView;
    TextView replyView;
    TextView timeView;
    ImageView coverView;
    /**
     * The adapter hides this view on every bind, and only a visible view gets a divider.
     */
    TextView likeThanksView;

    public CommentViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_notice_item_comment_avatar);
        nameView = itemView.findViewById(R.id.tv_notice_item_comment_name);
        contentView = itemView.findViewById(R.id.tv_notice_item_comment_content);
        replyView = itemView.findViewById(R.id.tv_notice_item_comment_reply);
        timeView = itemView.findViewById(R.id.tv_notice_item_comment_time);
        coverView = itemView.findViewById(R.id.iv_notice_item_comment_cover);
        likeThanksView = itemView.findViewById(R.id.tv_notice_item_like_thanks);
    }
}
