/*
 * Inflates the row layout once per view and then rebinds it for each chat, so bind resets every
 * field, including both click handlers, on each call to keep a recycled row from showing an
 * earlier chat. Subclasses change only how the avatar is loaded, through bindAvatar.
 */
package com.uc.vmlite.ui.ugc.im.ui.chatlist.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.ui.ugc.im.ui.MessageTextHelper;
import com.uc.vmlite.utils.ImageLoaderManager;
import com.uc.vmlite.utils.TimeUtils;
import com.uc.vmlite.widgets.RedView;

/**
 * One conversation row: avatar, name, the latest message with its time, the unread count and a mute
 * mark. A tap selects the row; a long press asks for its menu.
 */
public class SimpleChatListItem extends LinearLayout {
    /**
     * Protected so a subclass can set the avatar itself instead of going through the loader.
     */
    protected ImageView avatarView;
    private TextView nameView;
    private TextView messageView;
    private TextView timeView;
    private RedView unreadView;
    private ImageView muteView;

    public SimpleChatListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.chat_list_item, this, true);
        avatarView = findViewById(R.id.iv_chat_avatar);
        nameView = findViewById(R.id.tv_chat_name);
        messageView = findViewById(R.id.tv_chat_message);
        timeView = findViewById(R.id.tv_chat_time);
        unreadView = findViewById(R.id.tv_chat_unread);
        muteView = findViewById(R.id.iv_chat_mute);
    }

    public void bind(ImUserInfo chat, final int position, final MessageActionListener listener,
                     DisplayImageOptions options) {
        bindAvatar(chat.getUserAvatar(), options);
        nameView.setText(chat.getUserName());
        ImMessage latest = chat.getLatestMessage();
        // A chat with no latest message gets empty text and time, which clears whatever a recycled
        // row showed before.
        messageView.setText(latest == null ? "" : MessageTextHelper.getDisplayText(latest));
        timeView.setText(latest == null || latest.getAcceptTime() == null ? ""
                : TimeUtils.formatShortTime(latest.getAcceptTime()));
        // A count of 0 hides the badge.
        unreadView.setRedCount((int) chat.getUnreadCount());
        muteView.setVisibility(chat.hasMute() ? VISIBLE : GONE);

        // Handlers are replaced on every bind, so each carries the row's current position; the
        // listener may be null.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRowClick(position);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onActionViewClicked(position, v);
                }
                // Returning true consumes the long press even without a listener, so the click
                // does not fire as well when the finger lifts.
                return true;
            }
        });
    }

    /**
     * Hook for subclasses; the base loads url through the shared image loader with the options the
     * list passes in.
     */
    protected void bindAvatar(String url, DisplayImageOptions options) {
        ImageLoaderManager.getInstance().displayResolvedDefault(url, avatarView, options);
    }
}
