/*
 * Renders one outgoing chat message. It fills the same text, time and avatar parts as the received
 * bubble, with white rich text, plus a status icon that shows a failure mark, spins while sending,
 * or stays hidden. A tap on the status icon and long presses on the row or its text all report the
 * row's position, always with the whole item as the anchor.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat.item;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.ui.ugc.im.ui.richtext.RichTextUtils;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.TimeUtils;

public class SendItemView extends LinearLayout implements ChatItemView {

    private ImageView iconView;
    private TextView contentView;
    private ImageView warnView;
    private TextView timeView;

    /**
     * Rotation for the sending icon; it is loaded on first need and reused by later binds of this
     * view.
     */
    private Animation sendingAnimation;

    public SendItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.chat_content_send_itemview, this);
        iconView = findViewById(R.id.iv_chat_icon);
        contentView = findViewById(R.id.tv_chat_content);
        warnView = findViewById(R.id.iv_chat_warn);
        timeView = findViewById(R.id.tv_chat_time);
    }

    @Override
    public void bind(boolean streak, ImMessage itemData, ImUserInfo userData, final int position,
                     final MessageActionListener listener) {
        RichTextUtils.bindMessage(contentView, itemData, Color.WHITE);

        // A recycled view may still be spinning or showing the icon from its previous message, so
        // it is reset first; states other than 0 and 2 leave the icon hidden. getSendState is
        // unboxed, so it must not be null.
        warnView.clearAnimation();
        warnView.setVisibility(INVISIBLE);
        // status 2: sending failed, status 0: still sending
        if (itemData.getSendState().intValue() == 2) {
            warnView.setVisibility(VISIBLE);
            warnView.setImageResource(R.drawable.ugc_comment_send_fail);
        } else if (itemData.getSendState().intValue() == 0) {
            warnView.setVisibility(VISIBLE);
            warnView.setImageResource(R.drawable.ugc_comment_sending);
            if (sendingAnimation == null) {
                sendingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_auto);
                // A linear interpolator keeps the spin at a constant speed, with no easing at the
                // start and end of each cycle.
                sendingAnimation.setInterpolator(new LinearInterpolator());
            }
            warnView.startAnimation(sendingAnimation);
        }

        if (streak) {
            // The time is formatted from the message's accept time; the else branch clears it so a
            // reused view shows none.
            timeView.setText(TimeUtils.formatDateTime(itemData.getAcceptTime().longValue()));
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setText("");
            timeView.setVisibility(GONE);
        }

        // With no user info yet, the avatar is cleared so no previous one survives reuse.
        if (userData != null) {
            ImageLoaderManager.getInstance().displayResolvedDefault(userData.getUserAvatar(), iconView,
                    ImageLoaderManager.createDefaultOptions());
        } else {
            iconView.setImageDrawable(null);
        }
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // true marks the avatar as the user's own.
                    listener.onAvatarClick(true);
                }
            }
        });
        // A tap on the status icon reaches the same onActionViewClicked callback as a long press,
        // with the same position and anchor.
        warnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionViewClicked(position, SendItemView.this);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onActionViewClicked(position, SendItemView.this);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onActionViewClicked(position, SendItemView.this);
                }
                return false;
            }
        });
    }
}
