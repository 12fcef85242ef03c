/*
 * Keeps the in-memory message list for one conversation and turns ImMessageManager callbacks into
 * ChatUpdate events on LiveData. The constructor registers itself with the manager, filtered to
 * messages sent to or from the peer, and marks the conversation read; release() must be called to
 * unregister. Each callback edits messages first and then publishes an update whose type says what
 * changed: 0 appended, 1 history prepended, 2 item changed at position, 3 item removed at
 * position, 4 cleared. getMessage and getCount read the same list, so an observer sees indexes
 * that match the list after each change. sendMessage applies send limits before handing the
 * message to the manager.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.widget.Toast;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageCallback;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.service.ItemMatcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChatMessageList implements ImMessageCallback {
    private Activity activity;
    private String peerId = "";
    private List<ImMessage> messages;
    private MutableLiveData<ChatUpdate> chatEvents;
    /**
     * Set true by the onActive() override and false by the onInactive() override below. It gates the
     * send limits.
     */
    private boolean resumed = false;
    private boolean pendingRefresh = false;

    ChatMessageList(Activity activity, String peerId) {
        this.activity = activity;
        this.peerId = peerId;
        // LiveData calls onActive when the first observer whose owner is started appears, and
        // onInactive when none remain, so resumed follows the observing screen's started state.
        this.chatEvents = new MutableLiveData<ChatUpdate>() {
            @Override
            protected void onActive() {
                super.onActive();
                resumed = true;
            }

            @Override
            protected void onInactive() {
                super.onInactive();
                resumed = false;
            }
        };

        messages = new LinkedList<>();
        // The matcher keeps only messages whose sender or receiver is the peer; a null item is
        // rejected.
        ImMessageManager.getInstance().addMessageListener(this, new ItemMatcher<ImMessage>() {
            @Override
            public boolean matches(ImMessage item) {
                return item != null && (peerId.equals(item.getSendUserId()) || peerId.equals(item.getReceiveUserId()));
            }
        });
        // Creating the list marks the conversation read at once.
        markRead();
    }

    private void markRead() {
        ImMessageManager.getInstance().markConversationRead(peerId);
    }

    public ImMessage getMessage(int index) {
        return messages.get(index);
    }

    public int getCount() {
        return messages.size();
    }

    public void observeEvents(LifecycleOwner owner, Observer<ChatUpdate> observer) {
        chatEvents.observe(owner, observer);
    }

    public void loadHistory() {
        ImMessageManager.getInstance().loadHistory(peerId);
    }

    @Override
    public void notifyMessages(List<ImMessage> list) {
        // A message is kept only if the manager has a conversation for its target, and the event
        // carries exactly the kept messages.
        if (list != null && list.size() > 0) {
            List<ImMessage> added = new ArrayList<>();
            for (ImMessage item : list) {
                if (ImMessageManager.getInstance().getConversation(item.getChatUid()) != null) {
                    messages.add(item);
                    added.add(item);
                }
            }
            if (added.size() > 0) {
                ChatUpdate update = new ChatUpdate();
                update.type = 0;
                update.messages = added;
                // Type 0 tells the observer the added items sit at the end of messages.
                chatEvents.setValue(update);
            }
        }
    }

    @Override
    public void notifyHistoryLoaded(List<ImMessage> list) {
        if (list != null && list.size() > 0) {
            // History goes in front, so every existing position grows by list.size(); e.g. with 5
            // shown and 20 loaded, the former first message moves to index 20.
            messages.addAll(0, list);
            ChatUpdate update = new ChatUpdate();
            update.type = 1;
            update.messages = list;
            chatEvents.setValue(update);
        }
    }

    @Override
    public void notifyMessage(ImMessage message) {
        if (message == null) {
            return;
        }
        int index = -1;
        // Searches from the newest end and stops at the first id match; a message with a null id
        // never matches and produces no event.
        for (int i = messages.size() - 1; i >= 0; i--) {
            ImMessage old = messages.get(i);
            if (message.getId() != null && old != null && message.getId().equals(old.getId())) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            ChatUpdate update = new ChatUpdate();
            update.type = 2;
            List<ImMessage> msgs = new ArrayList<>(1);
            msgs.add(message);
            update.messages = msgs;
            // position is the index found in messages; the stored entry is left as it was, and the
            // event carries the incoming object.
            update.position = index;
            chatEvents.setValue(update);
        }
    }

    @Override
    public void notifyChatCleared(String uid) {
        messages.clear();
        ChatUpdate update = new ChatUpdate();
        update.type = 4;
        update.messages = messages;
        chatEvents.setValue(update);
    }

    @Override
    public void notifyUnreadCount(String peerId, long msgId) {
        int pos = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() != null && msgId == messages.get(i).getId()) {
                messages.remove(messages.get(i));
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            ChatUpdate update = new ChatUpdate();
            update.type = 3;
            update.position = pos;
            chatEvents.setValue(update);
        }
    }

    /**
     * Limits apply only while resumed and once at least 11 messages are loaded, since oldestIndex
     * is size - 11. Example: with 15 messages the loop checks indexes 14 down to 5; if all are
     * from self and the peer is not followed, the send is refused as too many; if followed, it is
     * refused as too fast when message 4 was accepted within the last 120 s. A refusal logs an
     * analytics event, shows a toast and never reaches the manager.
     */
    public void sendMessage(ImMessage message) {
        if (resumed && messages.size() >= 10) {
            int oldestIndex = messages.size() - 11;
            if (oldestIndex >= 0) {
                boolean valid = false;
                // 最近10条都是自己发出的消息时，才检查发送限制
                int tempSize = 0;
                while (tempSize < 10 && (messages.size() - 1 - tempSize) >= 0) {
                    if (!messages.get(messages.size() - 1 - tempSize).getIsSelf()) {
                        valid = true;
                        break;
                    }
                    tempSize++;
                }
                if (!valid) {
                    ImUserInfo imUser = ImMessageManager.getInstance().getConversation(peerId);
                    // Without a conversation record for the peer, no limit applies.
                    if (imUser != null) {
                        if (!imUser.hasFollow()) {
                            Analytics.getInstance().logEvent("ugc_im", "action", "im_sendmsg_error", "error", "many");
                            Toast.makeText(activity, R.string.chat_send_many_tips, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 这10条之前的一条消息距今不足2分钟
                        int gap = 120 * 1000;
                        ImMessage oldest = messages.get(oldestIndex);
                        // A negative age, such as an accept time in the future, does not trigger
                        // the limit.
                        if (System.currentTimeMillis() - oldest.getAcceptTime() <= gap
                                && System.currentTimeMillis() - oldest.getAcceptTime() >= 0) {
                            Analytics.getInstance().logEvent("ugc_im", "action", "im_sendmsg_error", "error", "fast");
                            Toast.makeText(activity, R.string.chat_send_fast_tips, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            }
        }
        ImMessageManager.getInstance().sendMessage(message);
    }

    /**
     * Called from the page's destroy hook; besides removing this listener it clears all listeners
     * for the peer and closes the conversation in the manager.
     */
    public void release() {
        ImMessageManager.getInstance().clearConversationListeners(peerId);
        ImMessageManager.getInstance().closeConversation(peerId);
        ImMessageManager.getInstance().removeListeners(this);
    }

}
