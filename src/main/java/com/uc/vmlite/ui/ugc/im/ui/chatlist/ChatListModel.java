/*
 * Keeps the chat-list screen's conversations in a LiveData and keeps them current from
 * ImMessageManager callbacks. setStrangersOnly registers the listeners and must be called first.
 * Full loads go through onFollowListLoaded, which folds strangers into one synthetic "-1" row and
 * pins an official account on top. New messages, cleared chats and unread counts patch the
 * published list in place and republish it, and release unregisters the listeners.
 */
package com.uc.vmlite.ui.ugc.im.ui.chatlist;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.FollowListCallback;
import com.uc.vmlite.ui.ugc.im.service.ImMessageCallback;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.service.ItemMatcher;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class ChatListModel implements ImMessageCallback, FollowListCallback {

    /**
     * Holds the one list instance that the callbacks mutate and republish; it is null until the
     * first load.
     */
    private MutableLiveData<List<ImUserInfo>> chatsLiveData;
    private Context context;
    /**
     * Chooses between the full list with a grouped strangers row and a list made only of stranger
     * chats.
     */
    private boolean strangersOnly;

    public ChatListModel(Context context) {
        this.context = context;
        chatsLiveData = new MutableLiveData<>();
    }

    public void setStrangersOnly(boolean strangersOnly) {
        this.strangersOnly = strangersOnly;
        // The matchers capture the parameter, so they keep the mode given at registration; each
        // call registers the pair again.
        ImMessageManager.getInstance().addConversationListener(this, new ItemMatcher<ImUserInfo>() {
            @Override
            public boolean matches(ImUserInfo item) {
                // In strangers-only mode only stranger conversations pass; otherwise all of them
                // do.
                return !strangersOnly || item.isStranger();
            }
        });
        ImMessageManager.getInstance().addMessageListener(this, new ItemMatcher<ImMessage>() {
            @Override
            public boolean matches(ImMessage item) {
                if (!strangersOnly) {
                    return true;
                }
                // The peer is the receiver of the user's own messages and the sender of everyone
                // else's.
                String userId = item.getIsSelf() ? item.getReceiveUserId() : item.getSendUserId();
                ImUserInfo user = ImMessageManager.getInstance().getConversation(userId);
                // A peer the manager doesn't know still passes, so in strangers-only mode messages
                // from new contacts are not dropped.
                if (user != null && !user.isStranger()) {
                    return false;
                }
                return true;
            }
        });
    }

    public void observeChats(LifecycleOwner owner, Observer<List<ImUserInfo>> observer) {
        chatsLiveData.observe(owner, observer);
    }

    public ImUserInfo getChat(int position) {
        // Assumes a list has been published; before the first load getValue is null and this
        // throws.
        return chatsLiveData.getValue().get(position);
    }

    @Override
    public void onFollowListLoaded(List<ImUserInfo> list) {
        List<ImUserInfo> newList = new LinkedList<>();
        // An empty input publishes an empty list, which the view shows as its empty state.
        if (!list.isEmpty()) {
            if (!strangersOnly) {
                List<ImUserInfo> strangers = new LinkedList<>();
                ImUserInfo pinnedItem = null;
                // Example: official A, plain B and C, and stranger S give [B, C, strangers row]
                // after sorting; A is then inserted at index 0, so it stays on top whatever the
                // ordering.
                for (ImUserInfo item : list) {
                    if (item.isStranger()) {
                        strangers.add(item);
                    } else if (item.isOfficial()) {
                        pinnedItem = item;
                    } else {
                        newList.add(item);
                    }
                }
                if (!strangers.isEmpty()) {
                    newList.add(buildStrangerChat(strangers));
                }
                // Sorting uses ImUserInfo's natural ordering, and the grouped row is sorted along
                // with the plain chats.
                Collections.sort(newList);
                if (pinnedItem != null) {
                    newList.add(0, pinnedItem);
                }
            } else {
                newList.addAll(list);
                Collections.sort(newList);
            }
        }
        chatsLiveData.setValue(newList);
    }

    /**
     * The grouped row uses id "-1", which the adapter, the presenter and the callbacks below all
     * treat as the strangers entry.
     */
    private ImUserInfo buildStrangerChat(List<ImUserInfo> strangers) {
        final ImUserInfo strangerChat = new ImUserInfo();
        strangerChat.setUserId("-1");
        strangerChat.setUserName(context.getString(R.string.chat_message_stranger_title));
        strangerChat.setUserAvatar(getResourceUri(R.drawable.icon_message_stranger));
        strangerChat.setHasMute(false);

        // After sorting, the first stranger with a latest message supplies the row's preview. A
        // stranger whose lookup throws DaoException is skipped, and when none is found no latest
        // message is set.
        Collections.sort(strangers);
        for (ImUserInfo stranger : strangers) {
            try {
                ImMessage lastMessage = stranger.getLatestMessage();
                if (lastMessage == null) {
                    continue;
                }
                strangerChat.setLatestMessage(lastMessage);
                break;
            } catch (DaoException e) {
                // ignore
            }
        }
        return strangerChat;
    }

    private String getResourceUri(int resId) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(resId) + '/' +
                resources.getResourceTypeName(resId) + '/' +
                resources.getResourceEntryName(resId))
                .toString();
    }

    @Override
    public void onFollowError(String error) {
        // An error before any list has been published changes nothing; after that, the list is
        // rebuilt from the manager's conversations.
        List<ImUserInfo> chats = chatsLiveData.getValue();
        if (chats == null) {
            return;
        }
        onFollowListLoaded(ImMessageManager.getInstance().getConversations());
    }

    @Override
    public void notifyMessages(List<ImMessage> messages) {
        if (messages.isEmpty()) {
            return;
        }

        List<ImUserInfo> chats = chatsLiveData.getValue();
        // Messages are walked from last to first, and each one moves its chat to the top, so the
        // chat of index 0 ends on top. Example: [m0 from X, m1 from Y] over [Y, Z] moves Y up and
        // then adds X (if the manager knows it), giving [X, Y, Z].
        for (int i = messages.size() - 1; i >= 0; i--) {
            ImMessage message = messages.get(i);
            String userId = message.getIsSelf() ? message.getReceiveUserId() : message.getSendUserId();
            // Messages that arrive before the first load start a fresh list.
            if (chats == null) {
                chats = new LinkedList<>();
            }
            ImUserInfo user = null;
            for (ImUserInfo chat : chats) {
                if (chat.getUserId().equals(userId)) {
                    chat.setLatestMessage(message);
                    user = chat;
                    break;
                }
            }
            if (user == null) {
                user = ImMessageManager.getInstance().getConversation(userId);
                // A peer the manager doesn't know is skipped.
                if (user != null) {
                    // In the full list a stranger has no row of its own, so the grouped "-1" row
                    // takes the message as its preview and keeps its place.
                    if (!strangersOnly && user.isStranger()) {
                        for (int j = chats.size() - 1; j >= 0; j--) {
                            if ("-1".equals(chats.get(j).getUserId())) {
                                chats.get(j).setLatestMessage(message);
                                break;
                            }
                        }
                    } else {
                        chats.add(0, user);
                    }
                }
            } else {
                chats.remove(user);
                chats.add(0, user);
            }
        }
        // The same list instance is republished, so observers are called even though only its
        // contents changed.
        chatsLiveData.setValue(chats);
    }

    @Override
    public void notifyHistoryLoaded(List<ImMessage> messages) {
    }

    @Override
    public void notifyMessage(ImMessage message) {
        List<ImUserInfo> chats = chatsLiveData.getValue();
        if (chats == null) {
            return;
        }
        for (ImUserInfo chat : chats) {
            // Only the matching chat's preview changes and its place stays; nothing is published
            // when no row matches.
            if (message.getChatUid() != null && message.getChatUid().equals(chat.getUserId())) {
                chat.setLatestMessage(message);
                chatsLiveData.setValue(chats);
                break;
            }
        }
    }

    @Override
    public void notifyChatCleared(String userId) {
        // The grouped row is derived from all strangers, so a change to it rebuilds the whole list
        // instead of patching one row.
        if ("-1".equals(userId)) {
            onFollowListLoaded(ImMessageManager.getInstance().getConversations());
            return;
        }

        List<ImUserInfo> chats = chatsLiveData.getValue();
        if (chats == null || chats.isEmpty()) {
            return;
        }

        for (int i = 0; i < chats.size(); i++) {
            if (userId.equals(chats.get(i).getUserId())) {
                chats.remove(i);
                // The manager's current conversation object replaces the row at the same position,
                // which refreshes its data without reordering.
                chats.add(i, ImMessageManager.getInstance().getConversation(userId));
                chatsLiveData.setValue(chats);
                return;
            }
        }
    }

    @Override
    public void notifyUnreadCount(String userId, long count) {
        if ("-1".equals(userId)) {
            onFollowListLoaded(ImMessageManager.getInstance().getConversations());
            return;
        }

        List<ImUserInfo> chats = chatsLiveData.getValue();
        if (chats == null || chats.isEmpty()) {
            return;
        }

        for (int i = 0; i < chats.size(); i++) {
            if (userId.equals(chats.get(i).getUserId())) {
                chats.remove(i);
                // As with a cleared chat, the fresh conversation takes the same position, so the
                // new count shows without moving the row.
                chats.add(i, ImMessageManager.getInstance().getConversation(userId));
                chatsLiveData.setValue(chats);
                return;
            }
        }
    }

    public void release() {
        // Undoes the registrations made by setStrangersOnly; call it when the screen is destroyed.
        ImMessageManager.getInstance().removeListeners(this);
    }
}
