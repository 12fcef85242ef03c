/*
 * Renders one incoming chat message. The constructor inflates the receive layout and caches its
 * avatar, text and time views, and bind refills them each time the row is reused. Text is drawn
 * through RichTextUtils with a blue accent, and the time shows only when streak is true. Avatar
 * taps and long presses on the row or its text go to the listener.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public class ReceiveItemView extends LinearLayout implements ChatItemView {

    private ImageView iconView;
    private TextView contentView;
    private TextView timeView;

    public ReceiveItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.chat_content_receive_itemview, this);
        iconView = findViewById(R.id.iv_chat_icon);
        contentView = findViewById(R.id.tv_chat_content);
        timeView = findViewById(R.id.tv_chat_time);
    }

    @Override
    public void bind(boolean streak, ImMessage itemData, ImUserInfo userData, final int position,
                     final MessageActionListener listener) {
        RichTextUtils.bindMessage(contentView, itemData, 0xff4a90e2);
        // Both branches set the text and the visibility, so a recycled view never keeps the
        // previous row's time; GONE also frees the space the time took.
        if (streak) {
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
        // Listeners are replaced on every bind so the captured position always matches the row now
        // shown.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // false marks the avatar as the peer's rather than the user's own.
                    listener.onAvatarClick(false);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // The pressed view, either the whole row or the text, is passed on as the
                    // anchor for the action menu.
                    listener.onActionViewClicked(position, v);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onActionViewClicked(position, v);
                }
                return false;
            }
        });
    }
}
