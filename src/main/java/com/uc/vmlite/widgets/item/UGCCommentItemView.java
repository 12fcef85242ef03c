/*
 * Row view for a top-level comment in a comment list. bind stores the comment, position and
 * CommentActionListener and reinstalls the click handlers. It then fills the avatar, relative
 * time, author badge, nickname and emoji-rendered body, and sets the head and foot dividers from
 * two type codes. Status 1 shows a failure icon and status 3 a spinning icon in place of the time.
 * Views are found once in initViews, which the constructor runs before any bind.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentStats;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.CommentActionListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.emoji.EmojiParser;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.utils.ImageLoaderManager;

/**
 * 评论列表Item
 *
 */

public class UGCCommentItemView extends LinearLayout {
    private ImageView avatar;
    private View authorBadge;
    private TextView nameView;
    private TextView contentView;
    private TextView timeView;
    private ImageView statusView;

    private View    dividerHead;
    private View  dividerFoot;

    private CommentItem comment;//数据
    private int position;//位置

    CommentActionListener listener;
    /**
     * Loaded on the first bind with status 3 and reused by later binds of this view.
     */
    private Animation sendingAnimation; //动画

    public UGCCommentItemView(Context context) {
        this(context, null);
    }

    public UGCCommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCCommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化View
     * */
    private void initViews() {
        // Children are looked up right after inflate attaches them, so the fields are ready before
        // the first bind.
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.ugc_comment_list_item, this);
        avatar = (ImageView) findViewById(R.id.iv_comment_cover);
        authorBadge = findViewById(R.id.author);
        nameView = (TextView) findViewById(R.id.tv_comment_name);
        timeView = (TextView) findViewById(R.id.tv_comment_time);
        contentView = (TextView) findViewById(R.id.tv_comment_content);
        statusView = (ImageView) findViewById(R.id.iv_status);
        dividerHead = findViewById(R.id.dividerHead);
        dividerFoot = findViewById(R.id.dividerFoot);
    }

    /**
     * 绑定数据
     * */
    public void bind(CommentItem comment, int position, String ownerId, DisplayImageOptions displayImageOptions, CommentActionListener listener,int headType, int footType) {
        this.comment = comment;
        this.position = position;
        this.listener = listener;
        // Handlers are installed before the null check, so a null comment still gets them while
        // the views keep what the previous bind showed.
        bindListeners();
        if(this.comment != null) {
            // Both kinds of failure are swallowed, so a failed avatar load never stops the text,
            // dividers and status from being bound.
            try{
                ImageLoaderManager.getInstance().displayResolvedDefault(this.comment.getAvatarUrl(), avatar, displayImageOptions);
            }catch (OutOfMemoryError e){

            }catch (Exception e){

            }
            timeView.setText(UgcFeedParser.formatRelativeTime(getContext(), this.comment.getTime()));
            // ownerId must not be null because equals is called on it; the badge shows only when
            // the commenter's id matches it.
            authorBadge.setVisibility(ownerId.equals(comment.getUserId()) ? View.VISIBLE: View.GONE);
            nameView.setText(comment.getNickname());
            contentView.setText(EmojiParser.replaceWithImages(getContext(), contentView.getTextSize(), comment.getBody()));

            //判断headType的分割
            if (headType == 0 || headType == -1) {
                // Example: a headType of 0 or -1 hides the head divider, and any other value, such
                // as 2, shows it.
                dividerHead.setVisibility(View.GONE);
            } else {
                dividerHead.setVisibility(View.VISIBLE);
            }

            //判断footType的分割
            if (footType == 0 ||
                    footType == -1 ||
                    footType == 4) {
                // The foot divider shows for a footType of 0, -1 or 4, and a value such as 1, 2 or
                // 3 hides it.
                dividerFoot.setVisibility(View.VISIBLE);
            } else {
                dividerFoot.setVisibility(View.GONE);
            }

            // Stops a spin left over from an earlier bind with status 3, since this view may now
            // hold a comment in another status.
            statusView.clearAnimation();
            switch (comment.getStatus()) {
                case 1: //失败状态
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.ugc_comment_send_fail);
                    timeView.setVisibility(View.GONE);
                    break;
                case 3: //发送状态
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setImageResource(R.drawable.ugc_comment_sending);
                    if (sendingAnimation == null) {
                        sendingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_auto);
                        // A linear interpolator keeps the rotation at a constant speed, with no
                        // easing on each repeat.
                        sendingAnimation.setInterpolator(new LinearInterpolator());
                    }
                    statusView.startAnimation(sendingAnimation);
                    timeView.setVisibility(View.GONE);
                    break;
                // Any status other than 1 or 3 shows the time and hides the icon.
                default:
                    statusView.setVisibility(View.GONE);
                    timeView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * 点击事件会掉
     * */
    private void bindListeners() {
        // Every bind replaces the handlers, and they read listener, position and comment at tap
        // time, so they follow the latest bind.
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
                    listener.onCommentLongClick(position, UGCCommentItemView.this, comment);
                    return true;
                }
                // With no listener the long press is not consumed.
                return false;
            }
        });

        // The avatar and the name both call onUserClick with true.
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

        //状态的点击
        statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 1 reacts. The tap goes to the same long-click callback as the row,
                // and a fail click is reported with false. Taps in other statuses do nothing.
                if (comment.getStatus() == 1) {
                    //发送失败状态
                    if (listener != null) {
                        listener.onCommentLongClick(position, UGCCommentItemView.this, comment);
                        CommentStats.reportFailClick(false);
                    }
                }
            }
        });
    }

}
