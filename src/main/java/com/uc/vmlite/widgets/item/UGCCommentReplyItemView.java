/*
 * Row view for a reply under a comment, bound like the top-level row but from a ReplyItem. bind
 * also shows a reply arrow and the target nickname when the reply names one. It chooses the reply
 * container's background from two indices, so a run of replies draws as a head, middle, foot or
 * single block. Status 1 shows a failure icon and status 3 a spinning icon in place of the time.
 * Handlers read the fields when tapped, and the reply-target name reports its tap with false where
 * the avatar and name report true.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentStats;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.CommentActionListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji.EmojiParser;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.ReplyItem;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.ImageLoaderManager;

public class UGCCommentReplyItemView extends LinearLayout {

    private ImageView avatar;
    private View authorBadge;
    private TextView nameView;
    private View replyIcon;
    private TextView replyNameView;
    private TextView contentView;
    private TextView timeView;
    private View replyContainer;
    private ImageView statusView;

    private int avatarSize;
    private int replySize;

    private ReplyItem comment;
    private int position;

    CommentActionListener listener;
    private Animation sendingAnimation;

    public UGCCommentReplyItemView(Context context) {
        this(context, null);
    }

    public UGCCommentReplyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCCommentReplyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.ugc_comment_reply_list_item, this);
        avatar = (ImageView) findViewById(R.id.iv_comment_cover);
        authorBadge = findViewById(R.id.author);
        nameView = (TextView) findViewById(R.id.tv_comment_name);
        replyIcon = findViewById(R.id.iv_comment_reply);
        replyNameView = (TextView) findViewById(R.id.tv_comment_reply_name);
        timeView = (TextView) findViewById(R.id.tv_comment_time);
        contentView = (TextView) findViewById(R.id.tv_comment_content);
        statusView = (ImageView) findViewById(R.id.iv_status);

        replyContainer = findViewById(R.id.reply_container);

        // 24dp in pixels for the current density, reused for the reply size.
        avatarSize = DensityUtils.dpToPx(getContext(), 24F);
        replySize = avatarSize;
    }

    /**
     * 亲调该方法绑定数据
     */
    public void bind(ReplyItem comment, int position, String videoOwnerId, DisplayImageOptions displayImageOptions, CommentActionListener commentActionListener,
                     int commentIndex, int childrenIndex) {
        this.comment = comment;
        this.position = position;
        this.listener = commentActionListener;
        // Handlers are installed before the null check, so a null reply leaves the views showing
        // the previous bind's content.
        bindListeners();
        if (this.comment != null) {
            // Errors from the avatar load are swallowed, so the rest of the row is still bound.
            try {
                ImageLoaderManager.getInstance().displayResolvedImage(this.comment.getAvatarUrl(), avatar, displayImageOptions,null);
            } catch (OutOfMemoryError e) {

            } catch (Exception e) {

            }
            timeView.setText(UgcFeedParser.formatRelativeTime(getContext(), this.comment.getTime()));

            // TextUtils.isEmpty treats null and an empty string alike, and either one hides both
            // the arrow and the target name.
            if (TextUtils.isEmpty(this.comment.getReplyToNickname())) {
                replyIcon.setVisibility(View.GONE);
                replyNameView.setVisibility(View.GONE);
            } else {
                replyIcon.setVisibility(View.VISIBLE);
                replyNameView.setVisibility(View.VISIBLE);
                replyNameView.setText(this.comment.getReplyToNickname());
            }

            // videoOwnerId must not be null, since equals is called on it.
            authorBadge.setVisibility(videoOwnerId.equals(comment.getUserId()) ? View.VISIBLE : View.GONE);
            nameView.setText(comment.getNickname());
            contentView.setText(EmojiParser.replaceWithImages(getContext(), contentView.getTextSize(), comment.getBody()));

            // Example: a childrenIndex of 2 gives the middle background when commentIndex is 1 and
            // the head background when it is 0. A childrenIndex of 0 or 4 gives the foot
            // background for commentIndex 1 and the single-item background for commentIndex 0.
            if (childrenIndex == 1 ||
                    childrenIndex == 2 ||
                    childrenIndex == 3) {
                if (commentIndex == 1) {
                    replyContainer.setBackgroundResource(R.drawable.comment_reply_middle_item_bg);
                } else if (commentIndex == 0) {
                    replyContainer.setBackgroundResource(R.drawable.comment_reply_head_item_bg);
                }
            } else {
                // A commentIndex other than 0 or 1 sets no background in either branch, so the
                // container keeps the one it already had.
                if (commentIndex == 1) {
                    replyContainer.setBackgroundResource(R.drawable.comment_reply_foot_item_bg);
                } else if (commentIndex == 0) {
                    replyContainer.setBackgroundResource(R.drawable.comment_reply_only_item_bg);
                }
            }
            //清理掉未完成的动画
            statusView.clearAnimation();
            // Statuses 1 and 3 hide the time behind the status icon; any other status shows the
            // time and hides the icon.
            switch (comment.getStatus()) {
                case 1: //失败状态
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.ugc_comment_send_fail);
                    timeView.setVisibility(View.GONE);
                    break;
                case 3: //发送状态
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.ugc_comment_sending);
                    // Loaded once per view and reused by later binds with status 3.
                    if (sendingAnimation == null) {
                        sendingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_auto);
                    }
                    statusView.startAnimation(sendingAnimation);
                    timeView.setVisibility(View.GONE);
                    break;
                default:
                    statusView.setVisibility(View.GONE);
                    timeView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    /**
     * 绑定子视图各种点击事件
     */
    private void bindListeners() {
        // Each bind replaces the handlers, and they read listener, position and comment when
        // tapped, so they follow the latest bind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentAction(position, comment);
                }
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onCommentLongClick(position, UGCCommentReplyItemView.this, comment);
                    return true;
                }
                // Returning false leaves the press unconsumed when no listener is set.
                return false;
            }
        });

        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onUserClick(position,comment,true);

                }
            }
        });

        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onUserClick(position,comment,true);
                }
            }
        });

        // Reports the same reply with false, which tells a tap on the reply target's name apart
        // from a tap on the author's avatar or name.
        replyNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onUserClick(position,comment,false);
                }
            }
        });

        //状态的点击
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 1 acts. The tap goes to the long-click callback, and a fail click is
                // reported with true, where the top-level row reports false.
                if (comment.getStatus() == 1) {
                    //发送失败状态
                    if (listener != null) {
                        listener.onCommentLongClick(position, UGCCommentReplyItemView.this, comment);
                        CommentStats.reportFailClick(true);
                    }
                }
            }
        });
    }
}
