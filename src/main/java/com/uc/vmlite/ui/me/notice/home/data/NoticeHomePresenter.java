package com.uc.vmlite.ui.me.notice.home.data;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.uc.base.net.JsonCallback;
import com.uc.base.net.model.UnReadResponse;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.me.notice.NoticeFactory;
import com.uc.vmlite.ui.me.notice.api.NoticeApi;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.ChatListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the notice home: the four category rows with their unread counts, then the chats as the
 * chat list model orders them, the strangers folded into one entry.
 */
public class NoticeHomePresenter implements Observer<List<ImUserInfo>> {

    private final List<NoticeTypeItem> typeItems = new ArrayList<>();
    private final List<NoticeData> items = new ArrayList<>();
    private final ChatListModel chatModel;
    private final NoticeHomeCallback callback;
    private boolean paused;

    public NoticeHomePresenter(Context context, NoticeHomeCallback callback) {
        this.callback = callback;
        typeItems.add(new NoticeTypeItem(1, "like", NoticeFactory.getTitle(context, "like"), R.drawable.notice_home_like));
        typeItems.add(new NoticeTypeItem(2, "comment", NoticeFactory.getTitle(context, "comment"), R.drawable.notice_home_comment));
        typeItems.add(new NoticeTypeItem(3, "follow", NoticeFactory.getTitle(context, "follow"), R.drawable.notice_home_follow));
        typeItems.add(new NoticeTypeItem(4, "official", NoticeFactory.getTitle(context, "official"), R.drawable.notice_home_share));
        items.addAll(typeItems);
        chatModel = new ChatListModel(context);
        chatModel.setStrangersOnly(false);
    }

    /** Chat updates reach the rows only while owner is started. */
    public void observe(LifecycleOwner owner) {
        chatModel.observeChats(owner, this);
    }

    public List<NoticeData> getItems() {
        return items;
    }

    public NoticeData getItem(int position) {
        return items.get(position);
    }

    /** Fetches the unread count of each message class into the category rows. */
    public void loadGroupUnread() {
        NoticeApi.fetchUnreadCount(new JsonCallback<UnReadResponse>() {
            @Override
            public void onSuccess(UnReadResponse response) {
                if (paused) {
                    return;
                }
                if (response == null || response.getStatus() != 1 || response.getData() == null) {
                    callback.onLoadingChanged(false);
                    return;
                }
                for (NoticeTypeItem item : typeItems) {
                    Integer count = response.getData().get(item.getMsgClass());
                    item.setUnreadCount(count == null ? 0 : count);
                }
                callback.onItemsChanged(items);
            }

            @Override
            public void onError(Exception e) {
                if (!paused) {
                    callback.onLoadingChanged(false);
                }
            }
        });
    }

    /** Reloads the conversations; the chat list model hands the new list to onChanged. */
    public void refreshImChats() {
        ImMessageManager.getInstance().loadConversations();
    }

    /** A paused presenter stops listening for chats and drops the results still on their way. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            chatModel.release();
        }
    }

    @Override
    public void onChanged(List<ImUserInfo> chats) {
        if (paused) {
            return;
        }
        items.clear();
        items.addAll(typeItems);
        if (chats != null) {
            for (ImUserInfo chat : chats) {
                // On the grouped list the only stranger left is the entry that stands for them all.
                items.add(new NoticeChatItem(chat.isStranger() ? 6 : 5, chat));
            }
        }
        callback.onItemsChanged(items);
    }

    public interface NoticeHomeCallback {
        void onItemsChanged(List<NoticeData> items);

        void onLoadingChanged(boolean show);
    }
}
