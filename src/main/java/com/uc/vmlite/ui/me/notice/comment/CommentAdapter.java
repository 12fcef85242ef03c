/*
 * Binds comment notices into list rows. For each position it reads a NoticeMsg from the data list
 * and fills the row in a fixed order: avatar, video cover, then name, comment and time together
 * with the reply and user click handlers, then the cover click, and finally the dividers. The
 * dividers go last because they read the visibility that the reply binding sets. A tap on the row
 * goes to the OnReplyClickListener set through setListener. A tap on the avatar or name opens the
 * sender's profile, and a tap on the cover opens the video.
 */
package com.uc.vmlite.ui.me.notice.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.ui.me.notice.text.NoticeTextUtils;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiHelper;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageUrlUtils;
import com.uc.vmlite.utils.TimeUtils;
import com.uc.vmlite.utils.ViewUtils;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;
import com.elverix.base.util.CommonUtils;

public class CommentAdapter extends BaseRecyclerAdapter {

    /**
     * Must be set before any row is tapped, because onReplyClick calls it without checking for
     * null.
     */
    private OnReplyClickListener listener;

    void setListener(OnReplyClickListener listener){
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every item in the data list is expected to be a NoticeMsg, or this cast fails.
        NoticeMsg noticeMsg = (NoticeMsg) getDataList().get(position);
        CommentViewHolder viewHolder = ((CommentViewHolder) holder);
        loadAvatar(viewHolder, noticeMsg);
        bindCover(viewHolder, noticeMsg);
        bindContent(viewHolder, noticeMsg);
        bindCoverClick(viewHolder, noticeMsg);
        applyDividers(viewHolder);
    }

    // Puts a divider after each visible action view, except the last visible one.
    private void applyDividers(CommentViewHolder viewHolder){
        TextView lastShown = null;
        // Worked case: bindReply leaves replyView visible and likeThanksView gone. So the loop
        // gives only replyView a divider, and the step after the loop removes it again, leaving no
        // divider shown.
        TextView[] textViews = new TextView[]{viewHolder.likeThanksView, viewHolder.replyView};
        for (TextView tv: textViews) {
            if (tv.getVisibility() != View.VISIBLE) {
                continue;
            }

            Drawable divider = ContextCompat.getDrawable(viewHolder.itemView.getContext(),R.drawable.divider_notice_function);
            // Gives a 1dp-wide strip running from 2dp to 16dp, so 14dp tall; setCompoundDrawables
            // uses these bounds as given.
            divider.setBounds(0, DensityUtils.dpToPx(2), DensityUtils.dpToPx(1), DensityUtils.dpToPx(16));
            // Only the right slot (index 2) is replaced; the left, top and bottom drawables are
            // kept.
            tv.setCompoundDrawables(tv.getCompoundDrawables()[0], tv.getCompoundDrawables()[1], divider, tv.getCompoundDrawables()[3]);
            lastShown = tv;
        }
        // Removes the right drawable from the last visible view so that no divider trails the
        // final action.
        if (lastShown != null) {
            lastShown.setCompoundDrawables(lastShown.getCompoundDrawables()[0], lastShown.getCompoundDrawables()[1], null, lastShown.getCompoundDrawables()[3]);
        }
    }

    private void loadAvatar(CommentViewHolder viewHolder, NoticeMsg noticeMsg) {
        // Reads the first user in the message's user list, so the list must hold at least one
        // user.
        NoticeTextUtils.loadAvatar(((User)noticeMsg.getUser().get(0)).getAvatar_url(), viewHolder.avatarView);
    }

    private void bindContent(CommentViewHolder viewHolder, NoticeMsg noticeMsg) {
        viewHolder.nameView.setText(((User)noticeMsg.getUser().get(0)).getNickname());
        // The comment text comes from the first user and is turned into emoji spans sized to the
        // content view's current text size.
        SpannableString commentString = EmojiHelper.toEmojiSpannable(AppContextProvider.getContext(), viewHolder.contentView.getTextSize(), ((User)noticeMsg.getUser().get(0)).getComment());
        viewHolder.contentView.setText(commentString);
        // Hides the content line when the comment is empty, so no blank line is left in the row.
        if (!CommonUtils.isEmpty(commentString)) {
            viewHolder.contentView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.contentView.setVisibility(View.GONE);
        }
        // Shows the message's creation time relative to now.
        viewHolder.timeView.setText(TimeUtils.formatRelativeTime(AppContextProvider.getContext(), noticeMsg.getCTime()));

        bindReply(viewHolder, noticeMsg);
        bindUserClicks(viewHolder, noticeMsg);
    }

    private boolean hasGifts(NoticeMsg msg) {
        // Counts as having gifts only when content is non-null and its gift list is non-empty.
        return msg.content != null && !CommonUtils.isEmpty(msg.content.getGifts());
    }
    private void bindCover(CommentViewHolder viewHolder, final NoticeMsg noticeMsg) {
        // Messages without gifts show the video cover. Gift messages set the cover INVISIBLE
        // rather than GONE, so its space in the layout is kept.
        if (!hasGifts(noticeMsg)) {
            viewHolder.coverView.setVisibility(View.VISIBLE);
            // When there is no video, an empty URL is passed to the loader; otherwise the URL is
            // sized for 48dp converted to pixels.
            NoticeTextUtils.loadNoticeImage(noticeMsg.getVideo() == null?"":
                ImageUrlUtils.getUgcUrl(noticeMsg.getVideo(), DensityUtils.dpToPx(AppContextProvider.getContext(), 48)),viewHolder.coverView);
        }else{
            viewHolder.coverView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindCoverClick(CommentViewHolder holder, final NoticeMsg noticeMsg) {
        // Set again on every bind because holders are recycled, so the lambda must capture this
        // row's message.
        holder.coverView.setOnClickListener(v -> openVideo(noticeMsg, v));
    }

    private static void openVideo(NoticeMsg msg, View v) {
        // The tap is ignored when the message or its video is missing.
        if (msg != null && msg.getVideo() != null) {
            NavigationUtils.openVideoDetail(msg.getVideo(), "notice_comment");
        }
    }

    private void onAvatarClick(NoticeMsg msg, View v){
        openUserProfile(v.getContext(), msg);
    }

    private void bindUserClicks(CommentViewHolder viewHolder, NoticeMsg noticeMsg) {
        viewHolder.avatarView.setOnClickListener(v -> onAvatarClick(noticeMsg, v));

        viewHolder.nameView.setOnClickListener(v -> onNameClick(noticeMsg, v));
    }

    private void onNameClick(NoticeMsg msg, View v){
        openUserProfile(v.getContext(), msg);
    }

    private void openUserProfile(Context context, NoticeMsg msg) {
        // Opens the profile only when the message is non-null and has at least one user; otherwise
        // the tap does nothing.
        if (msg != null && !CommonUtils.isEmpty(msg.getUser())) {
            NavigationUtils.openUserInfo(context,
                ((User)msg.getUser().get(0)).getUid(), "notice_comment");
        }
    }

    private void bindReply(CommentViewHolder viewHolder, NoticeMsg noticeMsg) {
        // In this adapter, reply is always shown and like/thanks is always hidden; applyDividers
        // depends on both states.
        viewHolder.replyView.setVisibility(View.VISIBLE);
        // Enlarges the reply view's touch area by 16dp converted to pixels.
        ViewUtils.expandTouchArea(viewHolder.replyView, DensityUtils.dpToPx(viewHolder.replyView.getContext(),16));
            // The listener sits on the whole row, so a tap anywhere on the row starts a reply for
            // this message.
            viewHolder.itemView.setOnClickListener(v -> onReplyClick(noticeMsg, v));

        viewHolder.likeThanksView.setVisibility(View.GONE);
    }

    private void onReplyClick(NoticeMsg msg, View v) {
        listener.onReply(msg);
    }

    /**
     * Implemented by the hosting view, which receives the notice the user chose to reply to.
     */
    public interface OnReplyClickListener {
        void onReply(NoticeMsg noticeMsg);
    }
}
