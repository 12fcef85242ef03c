/*
 * Drives the notice home screen: it builds a title bar, a NoticeHomePresenter and a
 * NoticeHomeView, and wires them together with listeners. Data flows from the presenter's callback
 * into the view, while pull-to-refresh and page start ask the presenter to load again. Row taps
 * are routed by item type to open the like, comment, follower, system, chat or stranger screens
 * with tracking, and the first four also clear that row's unread count. The action view on a chat
 * row opens a ChatListMenu whose choices come back through an ItemActionListener.
 */
package com.uc.vmlite.ui.me.notice.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.red.RedControl;
import com.uc.vmlite.ui.me.notice.NoticeBasePage;
import com.uc.vmlite.ui.me.notice.NoticeTracker;
import com.uc.vmlite.ui.me.notice.chat.ChatTitleBar;
import com.uc.vmlite.ui.me.notice.stats.NoticeStatsReporter;
import com.uc.vmlite.ui.me.notice.home.data.NoticeChatItem;
import com.uc.vmlite.ui.me.notice.home.data.NoticeData;
import com.uc.vmlite.ui.me.notice.home.data.NoticeHomePresenter;
import com.uc.vmlite.ui.me.notice.home.data.NoticeTypeItem;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;
import com.uc.vmlite.ui.ugc.im.ui.action.ItemActionListener;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.ChatListMenu;
import com.uc.vmlite.utils.ToastUtils;

import java.util.List;

public class NoticeHomePage extends NoticeBasePage {

    private ChatTitleBar dataSource;
    private NoticeHomePresenter dataLoader;
    private NoticeHomeView homeView;
    private Context context;
    private ChatListMenu chatListPopup;
    /**
     * Entry source read from the saved bundle; it stays null when no bundle is given and is passed
     * to the title bar and to tracking.
     */
    private String refer;

    public NoticeHomePage(Context context) {
        this.context = context;
    }

    public View getView() {
        return homeView;
    }

    /**
     * Must run after refer is set, since the title bar takes it, and before any presenter load,
     * since it creates dataLoader and homeView.
     */
    private void initViews() {
        dataSource = new ChatTitleBar(context, refer);
        dataLoader = new NoticeHomePresenter(context, createDataListener());
        dataLoader.observe(this);
        homeView = new NoticeHomeView(context, dataSource.getTitleBar(), createItemListener(), createRefreshListener());
        // Fills the view with whatever the presenter already holds, before any load finishes.
        homeView.setItems(dataLoader.getItems());
        chatListPopup = new ChatListMenu(context);
        chatListPopup.addActionListener(createChatListener());
    }

    private NoticeHomeView.RefreshListener createRefreshListener() {
        return new NoticeHomeView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the unread groups; the data callback later stops the refresh spinner.
                dataLoader.loadGroupUnread();
            }
        };
    }

    private MessageActionListener createItemListener() {
        return new MessageActionListener() {

            @Override
            public void onAvatarClick(boolean isSelf) {

            }

            @Override
            public void onRowClick(int position) {
                onItemClick(position);
            }

            @Override
            public void onActionViewClicked(int position, View v) {
                // Only chat rows open the menu; other item types ignore the action view.
                if (dataLoader.getItem(position) instanceof NoticeChatItem) {
                    ImUserInfo item = ((NoticeChatItem) dataLoader.getItem(position)).getChatItem();
                    chatListPopup.show(v, position, item);
                }
            }

        };
    }

    private void markRead(NoticeTypeItem item) {
        // The count is passed to RedControl before it is zeroed; in the other order it would
        // receive 0.
        RedControl.resetUnReadNotice(item.getUnreadCount());
        item.setUnreadCount(0);
        // The adapter is told its items changed so the cleared count is redrawn.
        homeView.notifyDataChanged();
    }

    private void onLike(int position) {
        markRead((NoticeTypeItem) dataLoader.getItem(position));
        NavigationUtils.openNoticeLike(context, "notice_feed", 0, null);
        NoticeTracker.reportItemClick(1);
        NoticeStatsReporter.InteractionNoticeStats.reportInteraction("like");
    }

    private void onComment(int position) {
        markRead((NoticeTypeItem) dataLoader.getItem(position));
        NavigationUtils.openNoticeComment(context, "notice_feed", 0, null);
        NoticeTracker.reportItemClick(2);
        NoticeStatsReporter.InteractionNoticeStats.reportInteraction("comment");
    }

    private void onFollower(int position) {
        markRead((NoticeTypeItem) dataLoader.getItem(position));
        NavigationUtils.openNoticeFollower(context, "notice_feed", 0, null);
        NoticeTracker.reportItemClick(3);
        NoticeStatsReporter.InteractionNoticeStats.reportInteraction("follower");
    }

    private void onShare(int position) {
        markRead((NoticeTypeItem) dataLoader.getItem(position));
        NavigationUtils.openNoticeSystem(context, "notice_feed", 0, null);
        NoticeTracker.reportItemClick(4);
        NoticeStatsReporter.InteractionNoticeStats.reportInteraction("share");
    }

    private void onChat(int position) {
        // Chat rows are NoticeChatItem, whose user id picks the conversation and is also reported
        // together with refer.
        NavigationUtils.openChat(((NoticeChatItem)dataLoader.getItem(position)).getChatItem().getUserId(), "chatlist");
        NoticeTracker.reportPrivateMsgClick(((NoticeChatItem)dataLoader.getItem(position)).getChatItem().getUserId(), refer);
        NoticeStatsReporter.InteractionNoticeStats.reportInteraction("chat");
    }

    private void onStranger(int position) {
        NavigationUtils.openStrangerList(context);
        NoticeTracker.reportItemClick(6);
        NoticeStatsReporter.InteractionNoticeStats.reportInteraction("stranger");
    }

    private void onItemClick(int position) {
        // Item type selects the handler. For example, a row of type 3 runs onFollower, which
        // clears its unread count, opens the follower notices and reports click 3. Unknown types
        // do nothing.
        switch (dataLoader.getItem(position).getItemType()){
            case 1:
                onLike(position);
                break;
            case 2:
                onComment(position);
                break;
            case 3:
                onFollower(position);
                break;
            case 4:
                onShare(position);
                break;
            case 5:
                onChat(position);
                break;
            case 6:
                onStranger(position);
                break;
            default:
                break;
        }
    }

    private NoticeHomePresenter.NoticeHomeCallback createDataListener() {
        return new NoticeHomePresenter.NoticeHomeCallback() {
            @Override public void onItemsChanged(List<NoticeData> items) {
                // Both callbacks stop the pull-refresh spinner, whichever load finished.
                homeView.stopRefreshing();
                homeView.setItems(items);
            }

            @Override public void onLoadingChanged(boolean show) {
                homeView.stopRefreshing();
                // A false flag is treated as a failed load and shows a network error toast.
                if (!show) ToastUtils.showShortRes(R.string.g_network_error);
            }
        };
    }

    private ItemActionListener<ImUserInfo> createChatListener() {
        return new ItemActionListener<ImUserInfo>() {

            @Override public void onCopy(int position, ImUserInfo itemData) {
                copyItem(position, itemData);
            }

            @Override public void onDelete(int position, ImUserInfo itemData) {
                deleteItem(position, itemData);
            }

            @Override public void onReport(int position, ImUserInfo itemData) {
                reportItem(position, itemData);
            }

            @Override public void onCancel() {

            }

            @Override public void onResend(int position, ImUserInfo itemData) {
                // A resend choice deletes the whole conversation with that user through
                // ImMessageManager.
                deleteConversation(position, itemData);
            }

            public void copyItem(int position, ImUserInfo itemData) {
            }

            public void reportItem(int position, ImUserInfo itemData) {
            }

            public void deleteConversation(int position, ImUserInfo itemData) {
                ImMessageManager.getInstance().deleteConversations(itemData.getUserId());
            }

            public void deleteItem(int position, ImUserInfo itemData) {
            }
        };
    }

    @Override protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Defaults to false when there is no bundle, so the official chat opens only when the
        // bundle asks for it.
        boolean official = false;
        if (savedInstanceState != null) {
            refer = savedInstanceState.getString("refer");
            official = savedInstanceState.getBoolean("official");
        }
        if (official) {
            // Opens the chat with this fixed user id before the home list is built.
            NavigationUtils.openChat("5555", refer);
        }
        NoticeTracker.reportImEnter(refer);
        initViews();
        // The first load happens after initViews, since dataLoader only exists from there on.
        dataLoader.loadGroupUnread();
    }

    @Override
    protected void onStartImpl() {
        super.onStartImpl();
        // Chat rows are refreshed each time the page starts, apart from the unread load in
        // onCreateImpl.
        dataLoader.refreshImChats();
    }

    @Override protected void onStopImpl() {
        super.onStopImpl();
    }

    @Override protected void onDestroyImpl() {
        super.onDestroyImpl();
        dataLoader.setPaused(true);
    }

}
