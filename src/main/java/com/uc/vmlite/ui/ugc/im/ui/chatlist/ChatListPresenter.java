/*
 * Connects the chat-list view to ChatListModel and to the long-press menu. The constructor makes
 * the view observe the model's list under this presenter's lifecycle and subscribes to the menu.
 * onCreate shows the loading view and asks the manager to load conversations, and onDestroy
 * releases the model's listeners. Row taps open either the strangers list or a chat, and long
 * presses open the menu for that row.
 */
package com.uc.vmlite.ui.ugc.im.ui.chatlist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.ui.ugc.im.ui.action.ItemActionListener;

public class ChatListPresenter extends LifecyclePresenter
        implements ItemActionListener<ImUserInfo>, MessageActionListener {

    private ChatListModel model;
    private ChatListView view;

    private Context context;
    private ChatListMenu menu;

    ChatListPresenter(Context context, ChatListView view) {
        this.context = context;
        this.view = view;
        model = new ChatListModel(context);
        // The presenter is the LifecycleOwner, so the view receives lists only while this
        // presenter's lifecycle is active.
        model.observeChats(this, view);
        menu = new ChatListMenu(context);
        menu.addActionListener(this);
    }

    public void setStrangersOnly(boolean strangersOnly) {
        model.setStrangersOnly(strangersOnly);
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        view.showLoading();
        // The loading view stays up until the model publishes a list and the view's setChats hides
        // it.
        ImMessageManager.getInstance().loadConversations();
    }

    @Override
    protected void onStartImpl() {
    }

    @Override
    protected void onStopImpl() {
    }

    @Override
    protected void onDestroyImpl() {
        model.release();
    }

    @Override
    public void onAvatarClick(boolean isSelf) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onRowClick(int index) {
        // The synthetic "-1" row has no chat of its own, so it opens the strangers-only list route
        // instead.
        if ("-1".equals(model.getChat(index).getUserId())) {
            Router.findRoute("/StrangerChatList").navigate();
        } else {
            NavigationUtils.openChat(model.getChat(index).getUserId(), "chatlist");
        }
    }

    @Override
    public void onCopy(int index, ImUserInfo data) {
        onItemChanged(index, data);
    }

    @Override
    public void onDelete(int index, ImUserInfo data) {
        onItemClicked(index, data);
    }

    @Override
    public void onReport(int index, ImUserInfo data) {
        onItemSelected(index, data);
    }

    @Override
    public void onResend(int index, ImUserInfo data) {
        // onResend forwards to removeChat, which asks the manager to delete every conversation
        // stored under this user id.
        removeChat(index, data);
    }

    @Override
    public void onActionViewClicked(int index, View v) {
        // The menu builds its entries from the chat at this index and reports the chosen action
        // back through the callbacks above.
        menu.show(v, index, model.getChat(index));
    }

    public void removeChat(int index, ImUserInfo data) {
        ImMessageManager.getInstance().deleteConversations(data.getUserId());
    }

    public void onItemSelected(int index, ImUserInfo data) {
    }

    public void onItemClicked(int index, ImUserInfo data) {
    }

    public void onItemChanged(int index, ImUserInfo data) {
    }
}
