/*
 * Vertical comment row that inflates its layout, caches its avatar, name, time, content and
 * replied-comment views, and sends taps to a CommentClickListener. Row taps and long presses
 * report the comment, avatar and name taps report its author, and a tap on the replied name
 * reports the replied comment's author. Each handler reads the comment and position fields when it
 * fires and reports nothing while the listener or the comment is null. An image-loading callback
 * keeps the default avatar unless a finished load matches the URI in the avatar's tag.
 */
package com.uc.vmlite.widgets.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCComment;
import com.uc.vmlite.utils.DensityUtils;

public class UGCCommentItem extends LinearLayout {

    private ImageView avatar;

    private TextView nameView;
    private TextView timeView;
    private TextView contentView;

    private View repliedContainer;
    private TextView repliedNameView;
    private TextView repliedContentView;

    private int avatarSize;
    private int iconSize;

    private UGCComment comment;
    private int position;

    public UGCCommentItem(Context context) {
        this(context, null, 0);
    }

    public UGCCommentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, and the child views are looked up only after inflate
     * has attached them.
     */
    public UGCCommentItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.ugc_video_comment_list_item, this);
        setBackgroundResource(R.drawable.bg_comment_item_selector);

        avatar = (ImageView) findViewById(R.id.iv_comment_cover);
        nameView = (TextView) findViewById(R.id.tv_comment_name);
        timeView = (TextView) findViewById(R.id.tv_comment_time);
        contentView = (TextView) findViewById(R.id.tv_comment_content);

        repliedContainer = findViewById(R.id.ly_comment_replied);
        repliedNameView = (TextView) findViewById(R.id.tv_comment_name_replied);
        repliedContentView = (TextView) findViewById(R.id.tv_comment_content_replied);

        // 24dp converted to pixels for the current density; the icon size reuses the same value.
        avatarSize = DensityUtils.dpToPx(context, 24F);
        iconSize = avatarSize;
    }

    /**
     * Row callback: onCommentClick for a row tap, onUserClick for avatar, name or replied-name
     * taps, and onCommentLongClick with the row position and the pressed view.
     */
    public interface CommentClickListener {
        void onCommentClick(String userId, String commentId, String userName);
        void onUserClick(String userId, String commentId);
        void onCommentLongClick(int position, View view, String userId, String userName,
                                  String content, String commentId);
    }

    private CommentClickListener clickListener;

    /**
     * Stores the listener and installs five handlers. Inside them, clickListener names this
     * parameter, not the field, so each handler keeps the listener passed to this call even if the
     * field changes later.
     */
    private void setClickListener(CommentClickListener clickListener) {
        this.clickListener = clickListener;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener == null || comment == null) {
                    return;
                }
                clickListener.onCommentClick(comment.mUserID, comment.mCommentID, comment.mName);
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(clickListener == null || comment == null) {
                    // The long press is consumed even when nothing is reported, so the row's click
                    // handler does not also fire.
                    return true;
                }
                clickListener.onCommentLongClick(position, v, comment.mUserID, comment.mName,
                        comment.mCommentContent, comment.mCommentID);
                return true;
            }
        });

        repliedNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replied comment is checked as well, because this handler reads its user and
                // comment ids.
                if(clickListener == null || comment == null || comment.mRepliedComment == null) {
                    return;
                }
                clickListener.onUserClick(comment.mRepliedComment.mUserID, comment.mRepliedComment.mCommentID);
            }
        });

        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener == null || comment == null) {
                    return;
                }
                clickListener.onUserClick(comment.mUserID, comment.mCommentID);
            }
        });

        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener == null || comment == null) {
                    return;
                }
                clickListener.onUserClick(comment.mUserID, comment.mCommentID);
            }
        });
    }

    /**
     * Shows the default avatar when a load starts and when it fails, and swaps in a loaded bitmap
     * only for the URI now tagged on the avatar.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {//NOPMD

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            avatar.setImageResource(R.drawable.default_avatar);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Comparing with the avatar's tag skips failures from an earlier URI, so a reused row
            // is not reset by a stale request.
            if (imageUri != null && imageUri.equals(avatar.getTag())) {
                avatar.setImageResource(R.drawable.default_avatar);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null or recycled bitmap is ignored, which leaves the default avatar set in
            // onLoadingStarted.
            if (loadedImage != null && !loadedImage.isRecycled()){
                if (imageUri != null && imageUri.equals(avatar.getTag())) {
                    avatar.setImageBitmap(loadedImage);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

    };
}
