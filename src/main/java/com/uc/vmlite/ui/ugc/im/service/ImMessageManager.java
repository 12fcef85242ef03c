package com.uc.vmlite.ui.ugc.im.service;

import android.text.TextUtils;

import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.im.callback.SendCallback;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.store.DaoImStore;
import com.uc.vmlite.ui.ugc.im.store.ImStore;
import com.uc.vmlite.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

/**
 * The logged-in owner's chats: one conversation (ImUserInfo) per user, cached by user id and kept
 * in the ImStore with its messages. Store work runs off the main thread; listeners hear of it on
 * the main thread, each only of what its matcher accepts. Message listeners get new messages
 * (notifyMessages), a changed message (notifyMessage), an older page of a chat
 * (notifyHistoryLoaded), a deleted message (notifyUnreadCount with its id), a read chat
 * (notifyUnreadCount with 0) and a cleared chat (notifyChatCleared). Conversation listeners get the
 * list of stored chats (onFollowListLoaded). The chat server is reached through an ImMessageSender:
 * each message the owner sends goes to it, and loading the chats fetches what other users sent.
 */
public class ImMessageManager implements FollowListCallback {
    private static final String TAG = "ImMessageManager";
    private static final int PAGE_SIZE = 20;

    private static volatile ImMessageManager instance;

    private final ImStore store = new DaoImStore();
    private final UgcFollowLoader followLoader = new UgcFollowLoader();
    private final ImMessageSender sender = new ImRequestSender();
    private String ownerId;
    private final Map<String, ImUserInfo> conversations = new LinkedHashMap<>();
    /** The oldest message each chat has shown; its next history page ends there. */
    private final Map<String, ImMessage> historyCursors = new HashMap<>();
    private final Map<ImMessageCallback, ItemMatcher<ImMessage>> messageListeners = new LinkedHashMap<>();
    private final Map<FollowListCallback, ItemMatcher<ImUserInfo>> conversationListeners = new LinkedHashMap<>();

    public static ImMessageManager getInstance() {
        if (instance == null) {
            synchronized (ImMessageManager.class) {
                if (instance == null) {
                    instance = new ImMessageManager();
                }
            }
        }
        return instance;
    }

    public static boolean isOfficialAccount(String uid) {
        ImUserInfo info = getInstance().getConversation(uid);
        return info != null && info.isOfficial();
    }

    public void addMessageListener(ImMessageCallback callback, ItemMatcher<ImMessage> matcher) {
        messageListeners.put(callback, matcher);
    }

    public void addConversationListener(FollowListCallback callback, ItemMatcher<ImUserInfo> matcher) {
        conversationListeners.put(callback, matcher);
    }

    public void removeListeners(Object callback) {
        messageListeners.remove(callback);
        conversationListeners.remove(callback);
    }

    /**
     * Drops the message listeners that follow this user's chat alone, as an open chat screen does;
     * those that also take other users' messages stay.
     */
    public void clearConversationListeners(String uid) {
        Iterator<Map.Entry<ImMessageCallback, ItemMatcher<ImMessage>>> it = messageListeners.entrySet().iterator();
        while (it.hasNext()) {
            ItemMatcher<ImMessage> matcher = it.next().getValue();
            if (matchesUser(matcher, uid) && !matchesUser(matcher, "")) {
                it.remove();
            }
        }
    }

    public ImUserInfo getConversation(String uid) {
        checkOwner();
        return uid == null ? null : conversations.get(uid);
    }

    /** The stored chats; one only opened, with nothing sent yet, is left out. */
    public List<ImUserInfo> getConversations() {
        checkOwner();
        List<ImUserInfo> list = new ArrayList<>();
        for (ImUserInfo info : conversations.values()) {
            if (info.getId() != null) {
                list.add(info);
            }
        }
        return list;
    }

    /** Keeps an existing conversation for the user as it is. */
    public void addConversationIfAbsent(ImUserInfo info) {
        checkOwner();
        if (info == null || TextUtils.isEmpty(info.getUserId()) || conversations.containsKey(info.getUserId())) {
            return;
        }
        info.setOwnerId(ownerId);
        conversations.put(info.getUserId(), info);
    }

    public void saveConversation(ImUserInfo info) {
        checkOwner();
        info.setOwnerId(ownerId);
        conversations.put(info.getUserId(), info);
        persist(info);
        notifyChatRead(info.getUserId());
    }

    /**
     * Loads the stored chats with their unread counts, publishes them, then their follow state and
     * the messages that the chat server holds for the owner.
     */
    public void loadConversations() {
        checkOwner();
        if (TextUtils.isEmpty(ownerId)) {
            publishConversations();
            return;
        }
        final String owner = ownerId;
        runInBackground(() -> {
            List<ImUserInfo> stored = store.listUserInfos();
            if (stored == null) {
                stored = new ArrayList<>();
            }
            for (ImUserInfo info : stored) {
                info.getLatestMessage();
                info.setUnreadCount(store.getUnreadCount(info.getUserId()));
            }
            return stored;
        }, stored -> {
            if (!owner.equals(ownerId)) {
                return;
            }
            for (ImUserInfo info : stored) {
                ImUserInfo cached = conversations.get(info.getUserId());
                // A chat only opened so far gives way to the stored one.
                if (cached == null || cached.getId() == null) {
                    conversations.put(info.getUserId(), info);
                } else {
                    // The stored chat may end with a newer message than the one held.
                    if (info.compareTo(cached) < 0) {
                        cached.setLatestMessage(info.getLatestMessage());
                    }
                    cached.setUnreadCount(info.getUnreadCount());
                }
            }
            publishConversations();
            followLoader.loadFollowList(owner, this);
            sender.connect();
        });
    }

    /** The owner's follow list: chats with users the owner follows leave the strangers. */
    @Override
    public void onFollowListLoaded(List<ImUserInfo> follows) {
        for (ImUserInfo follow : follows) {
            ImUserInfo chat = conversations.get(follow.getUserId());
            if (chat != null && chat.hasFollow() != follow.hasFollow()) {
                chat.setHasFollow(follow.hasFollow());
                if (chat.getId() != null) {
                    persist(chat);
                }
            }
        }
        publishConversations();
    }

    @Override
    public void onFollowError(String msg) {
        for (FollowListCallback callback : new ArrayList<>(conversationListeners.keySet())) {
            callback.onFollowError(msg);
        }
    }

    /** Marks the user's chat read up to its latest message. */
    public void markConversationRead(String uid) {
        checkOwner();
        ImUserInfo chat = conversations.get(uid);
        if (chat == null) {
            return;
        }
        chat.setUnreadCount(0);
        if (chat.getMessageId() != null && !chat.getMessageId().equals(chat.getLatestReadMessageId())) {
            chat.setLatestReadMessageId(chat.getMessageId());
            persist(chat);
            sender.sendConversation(chat, null);
        }
        notifyChatRead(uid);
    }

    /** The chat's next history page starts again from its latest message. */
    public void closeConversation(String uid) {
        historyCursors.remove(uid);
    }

    /** The next older page of the user's chat, in time order, before the oldest one shown. */
    public void loadHistory(final String uid) {
        checkOwner();
        final ImMessage cursor = historyCursors.get(uid);
        runInBackground(() -> {
            List<ImMessage> page = store.queryMessages(uid, cursor, PAGE_SIZE);
            return page == null ? new ArrayList<ImMessage>() : page;
        }, page -> {
            if (page.isEmpty()) {
                return;
            }
            historyCursors.put(uid, page.get(0));
            for (Map.Entry<ImMessageCallback, ItemMatcher<ImMessage>> entry : listenerEntries()) {
                List<ImMessage> matched = filter(page, entry.getValue());
                if (!matched.isEmpty()) {
                    entry.getKey().notifyHistoryLoaded(matched);
                }
            }
        });
    }

    /**
     * Stores the owner's message as the latest of its chat, as sending (0) unless given a state,
     * then hands it to the chat server.
     */
    public void sendMessage(final ImMessage message) {
        checkOwner();
        if (message == null || TextUtils.isEmpty(ownerId)) {
            return;
        }
        message.setOwnerId(ownerId);
        if (message.getIsSelf() == null) {
            message.setIsSelf(true);
        }
        if (message.getAcceptTime() == null) {
            message.setAcceptTime(System.currentTimeMillis());
        }
        if (message.getSendState() == null) {
            message.setSendState(0);
        }
        final String uid = message.getChatUid();
        final String owner = ownerId;
        runInBackground(() -> {
            store.insertMessage(message);
            return message;
        }, sent -> {
            if (!owner.equals(ownerId)) {
                return;
            }
            ImUserInfo chat = conversations.get(uid);
            if (chat == null) {
                chat = new ImUserInfo();
                chat.setUserId(uid);
                chat.setOwnerId(ownerId);
                conversations.put(uid, chat);
            }
            chat.setLatestMessage(sent);
            chat.setLatestReadMessageId(sent.getId());
            chat.setUnreadCount(0);
            // The owner has answered the chat, so it is no stranger's any more.
            chat.setHasReply(true);
            persist(chat);
            publishMessages(Collections.singletonList(sent));
            transmit(sent);
        });
    }

    /**
     * Messages that other users sent the owner, each with its sender as the chat server knows them:
     * a chat the owner has stays as it is, else it begins with that user. Each message is stored as
     * its chat's latest and unread, and the open chat and the list hear of it.
     */
    void receiveMessages(List<ImUserInfo> senders, final List<ImMessage> messages) {
        checkOwner();
        if (messages.isEmpty() || TextUtils.isEmpty(ownerId)) {
            return;
        }
        final String owner = ownerId;
        long now = System.currentTimeMillis();
        for (int i = 0; i < messages.size(); i++) {
            addConversationIfAbsent(senders.get(i));
            ImMessage message = messages.get(i);
            message.setOwnerId(owner);
            message.setReceiveUserId(owner);
            message.setIsSelf(false);
            message.setSendState(1);
            message.setAcceptTime(now + i);
        }
        runInBackground(() -> {
            store.insertMessages(messages);
            return messages;
        }, received -> {
            if (!owner.equals(ownerId)) {
                return;
            }
            LinkedHashSet<ImUserInfo> chats = new LinkedHashSet<>();
            for (ImMessage message : received) {
                ImUserInfo chat = conversations.get(message.getChatUid());
                if (chat == null) {
                    chat = new ImUserInfo();
                    chat.setUserId(message.getChatUid());
                    chat.setOwnerId(owner);
                    conversations.put(message.getChatUid(), chat);
                }
                chat.setLatestMessage(message);
                chat.setUnreadCount(chat.getUnreadCount() + 1);
                chats.add(chat);
            }
            for (ImUserInfo chat : chats) {
                persist(chat);
            }
            publishMessages(received);
        });
    }

    /** The chat server's answer makes the owner's message sent (1) or failed (2). */
    private void transmit(final ImMessage message) {
        final String owner = ownerId;
        sender.sendMessage(message, new SendCallback() {
            @Override
            public void onSuccess() {
                setSendState(1);
            }

            @Override
            public void onFailure(String reason) {
                LogUtils.Logger.log(TAG, "send failed: " + reason);
                setSendState(2);
            }

            private void setSendState(int state) {
                if (!owner.equals(ownerId)) {
                    return;
                }
                message.setSendState(state);
                // A message deleted while it was on its way stays deleted.
                runInBackground(() -> store.updateMessage(message), stored -> {
                    if (stored) {
                        publishMessageChanged(message);
                    }
                });
            }
        });
    }

    public void resendMessage(String uid, final ImMessage message) {
        checkOwner();
        message.setSendState(0);
        runInBackground(() -> {
            store.insertOrReplaceMessage(message);
            return message;
        }, resent -> {
            publishMessageChanged(resent);
            transmit(resent);
        });
    }

    public void deleteMessage(final ImMessage message) {
        checkOwner();
        if (message == null) {
            return;
        }
        final String uid = message.getChatUid();
        runInBackground(() -> {
            store.deleteMessage(message);
            List<ImMessage> latest = store.queryMessages(uid, null, 1);
            return latest == null ? new ArrayList<ImMessage>() : latest;
        }, latest -> {
            ImUserInfo chat = conversations.get(uid);
            if (chat != null && message.getId() != null && message.getId().equals(chat.getMessageId())) {
                chat.setLatestMessage(latest.isEmpty() ? null : latest.get(0));
                persist(chat);
            }
            long id = message.getId() == null ? 0 : message.getId();
            for (Map.Entry<ImMessageCallback, ItemMatcher<ImMessage>> entry : listenerEntries()) {
                if (entry.getValue().matches(message)) {
                    entry.getKey().notifyUnreadCount(uid, id);
                }
            }
        });
    }

    /** Deletes the chat's messages and keeps the chat. */
    public void clearMessages(final String uid) {
        checkOwner();
        runInBackground(() -> {
            store.clearMessages(uid);
            return uid;
        }, cleared -> {
            historyCursors.remove(uid);
            ImUserInfo chat = conversations.get(uid);
            if (chat != null) {
                chat.setLatestMessage(null);
                chat.setLatestReadMessageId(null);
                chat.setUnreadCount(0);
                persist(chat);
            }
            for (Map.Entry<ImMessageCallback, ItemMatcher<ImMessage>> entry : listenerEntries()) {
                if (matchesUser(entry.getValue(), uid)) {
                    entry.getKey().notifyChatCleared(uid);
                }
            }
        });
    }

    /** Deletes the chat with its messages. */
    public void deleteConversations(final String uid) {
        checkOwner();
        runInBackground(() -> {
            store.deleteConversation(uid);
            return uid;
        }, deleted -> {
            conversations.remove(uid);
            historyCursors.remove(uid);
            publishConversations();
        });
    }

    /** A new owner, or none, drops the cached chats of the last one. */
    private void checkOwner() {
        String uid = LoginHelper.isLoggedIn() ? LoginHelper.getUid() : "";
        if (!uid.equals(ownerId)) {
            sender.disconnect();
            ownerId = uid;
            store.setUserId(uid);
            conversations.clear();
            historyCursors.clear();
        }
    }

    private void persist(final ImUserInfo chat) {
        runInBackground(() -> {
            if (chat.getId() == null) {
                // A chat opened before the stored ones were loaded takes over its stored row.
                List<ImUserInfo> stored = store.listUserInfos();
                for (ImUserInfo info : stored == null ? new ArrayList<ImUserInfo>() : stored) {
                    if (info.getUserId().equals(chat.getUserId())) {
                        chat.setId(info.getId());
                    }
                }
            }
            store.insertOrReplaceUserInfo(chat);
            return chat;
        }, saved -> {
        });
    }

    private void publishConversations() {
        List<ImUserInfo> chats = getConversations();
        for (Map.Entry<FollowListCallback, ItemMatcher<ImUserInfo>> entry :
                new ArrayList<>(conversationListeners.entrySet())) {
            List<ImUserInfo> matched = new ArrayList<>();
            for (ImUserInfo chat : chats) {
                if (entry.getValue().matches(chat)) {
                    matched.add(chat);
                }
            }
            entry.getKey().onFollowListLoaded(matched);
        }
    }

    private void publishMessages(List<ImMessage> messages) {
        for (Map.Entry<ImMessageCallback, ItemMatcher<ImMessage>> entry : listenerEntries()) {
            List<ImMessage> matched = filter(messages, entry.getValue());
            if (!matched.isEmpty()) {
                entry.getKey().notifyMessages(matched);
            }
        }
    }

    private void publishMessageChanged(ImMessage message) {
        for (Map.Entry<ImMessageCallback, ItemMatcher<ImMessage>> entry : listenerEntries()) {
            if (entry.getValue().matches(message)) {
                entry.getKey().notifyMessage(message);
            }
        }
    }

    private void notifyChatRead(String uid) {
        for (Map.Entry<ImMessageCallback, ItemMatcher<ImMessage>> entry : listenerEntries()) {
            if (matchesUser(entry.getValue(), uid)) {
                entry.getKey().notifyUnreadCount(uid, 0);
            }
        }
    }

    private List<Map.Entry<ImMessageCallback, ItemMatcher<ImMessage>>> listenerEntries() {
        return new ArrayList<>(messageListeners.entrySet());
    }

    private static List<ImMessage> filter(List<ImMessage> messages, ItemMatcher<ImMessage> matcher) {
        List<ImMessage> matched = new ArrayList<>();
        for (ImMessage message : messages) {
            if (matcher.matches(message)) {
                matched.add(message);
            }
        }
        return matched;
    }

    /** Whether the matcher takes the messages of this user's chat, as one the user sent. */
    private boolean matchesUser(ItemMatcher<ImMessage> matcher, String uid) {
        ImMessage probe = new ImMessage();
        probe.setIsSelf(false);
        probe.setSendUserId(uid);
        probe.setReceiveUserId(ownerId);
        return matcher.matches(probe);
    }

    /** Store work runs one task at a time, so a chat's first save gives it its row once. */
    private <T> void runInBackground(Callable<T> work, Consumer<T> onResult) {
        ImSchedulers.<T>applySchedulers(emitter -> {
            T result;
            synchronized (store) {
                result = work.call();
            }
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribe(onResult, error -> LogUtils.Logger.log(TAG, "store error " + error));
    }
}
