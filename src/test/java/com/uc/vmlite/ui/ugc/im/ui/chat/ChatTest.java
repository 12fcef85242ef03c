/*
 * Tests the chat screen as user 1002 with Robolectric. Each test empties the message store, opens
 * ChatActivity for a peer through openChat, and then drives the input, the send button, long-press
 * menus, scrolling or the follow guide. It waits with until on the adapter, the rows, or the
 * database read through stored and storedChat. Peers 1001 to 1004 are server accounts; 1005 is
 * not, so messages to it fail. sendAfterEleven seeds a burst of own messages and reports which
 * toast, if any, refused the next one.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

import static com.uc.base.LooperWait.postAs;
import static com.uc.base.LooperWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.db.dao.DaoSession;
import com.uc.vmlite.db.dao.ImMessageDao;
import com.uc.vmlite.db.dao.ImUserInfoDao;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.ui.me.MeSupport;
import com.uc.vmlite.ui.ugc.im.ChatSupport;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.ui.chat.item.SendItemView;
import com.uc.vmlite.ui.ugc.userinfo.UserDetailLoader;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The chat screen of Vikram (1002): what he sends is stored, then sent or failed as the server
 * answers, the chat's history comes in pages of twenty, the send limits hold back a flood, a
 * message's menu copies or deletes it, and the follow guide follows the other user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatSupport {
    private DaoSession db;

    @Before
    public void signInAsVikram() {
        signIn("1002");
        db = noChats();
    }

    /**
     * follow is "1" for a followed peer and "0" otherwise; the title shows "User " plus the peer
     * id.
     */
    private static Activity openChat(String peer, String follow) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userid", peer).putExtra("username", "User " + peer)
                .putExtra("follow", follow).putExtra("refer", "test");
        return start(ChatActivity.class, intent);
    }

    /**
     * The cast assumes the chat list's adapter holds ImMessage rows.
     */
    private static BaseRecyclerAdapter<ImMessage> shown(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.rc_chat_content_list);
        return (BaseRecyclerAdapter<ImMessage>) list.getAdapter();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
        chat.findViewById(R.id.bt_chat_send).performClick();
    }

    private List<ImMessage> stored(String peer) {
        return db.getImMessageDao().queryBuilder().whereOr(ImMessageDao.Properties.sendUserId.eq(peer),
                ImMessageDao.Properties.receiveUserId.eq(peer)).list();
    }

    private ImUserInfo storedChat(String peer) {
        db.getImUserInfoDao().detachAll();
        // unique returns null while no chat row exists, which the waits below depend on.
        return db.getImUserInfoDao().queryBuilder().where(ImUserInfoDao.Properties.userId.eq(peer)).unique();
    }

    @Test
    public void aSentMessageIsStoredAnswersTheChatAndIsSentOrFailedAsTheServerSays() {
        Activity chat = openChat("1003", "1");
        assertEquals("User 1003", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
        send(chat, "Hello Meera");
        RecyclerView list = chat.findViewById(R.id.rc_chat_content_list);
        until("the sent message", () -> list.getChildCount() == 1);

        // The input is cleared after sending.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_input)).getText().toString());
        View row = list.getChildAt(0);
        assertTrue(row instanceof SendItemView);
        assertEquals("Hello Meera", ((TextView) row.findViewById(R.id.tv_chat_content)).getText().toString());

        ImMessage sent = stored("1003").get(0);
        assertEquals("1002", sent.getOwnerId());
        assertEquals("1002", sent.getSendUserId());
        assertTrue(sent.getIsSelf());
        // State 1 means sent, and the warning icon then hides.
        until("sent", () -> stored("1003").get(0).getSendState() == 1 && !list.getChildAt(0).findViewById(R.id.iv_chat_warn).isShown());
        // The chat row records the sent message as its latest.
        until("the stored chat", () -> storedChat("1003") != null && sent.getId().equals(storedChat("1003").getMessageId()));
        ImUserInfo answered = storedChat("1003");
        assertEquals("1002", answered.getOwnerId());
        // An own message counts as a reply, so the chat is no stranger's, and it is also marked
        // read.
        assertTrue("no stranger's chat once answered", answered.hasReply());
        assertEquals(sent.getId(), answered.getLatestReadMessageId());

        // 1005 is not a server account, so the send ends in state 2 with the failure icon.
        Activity nobody = openChat("1005", "1");
        send(nobody, "Hello?");
        RecyclerView refused = nobody.findViewById(R.id.rc_chat_content_list);
        until("failed, as the server has no such user", () -> stored("1005").size() == 1 && stored("1005").get(0).getSendState() == 2);
        until("the failed look", () -> refused.getChildCount() == 1 && refused.getChildAt(0).findViewById(R.id.iv_chat_warn).isShown());
        ImageView warn = refused.getChildAt(0).findViewById(R.id.iv_chat_warn);
        assertEquals(R.drawable.ugc_comment_send_fail, shadowOf(warn.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMessageSentJustBeforeAnAccountSwitchIsNotSentUnderTheNewAccount() throws Exception {
        // Switches the account right after sending; getConversations is called under 1004, and
        // once all work settles the server must hold nothing from 1002 for 1003.
        send(openChat("1003", "1"), "From Vikram alone");
        signIn("1004");
        ImMessageManager.getInstance().getConversations();
        until("the stored message", () -> stored("1003").size() == 1);
        MeSupport.idle();
        MeSupport.requestsDone();
        assertFalse(postAs("1003", "/v1/im/fetch", "since=0").contains("From Vikram alone"));
    }

    @Test
    public void theChatShowsItsLatestTwentyMessagesAndTheTopBringsTheOlderOnes() {
        // Every third message is own; ages run from 250 s for m0 down to 10 s for m24, so the
        // first page of twenty is m5 to m24.
        for (int i = 0; i < 25; i++) {
            message("1003", i % 3 == 0, "m" + i, 250 - 10 * i);
        }
        Activity chat = openChat("1003", "1");
        BaseRecyclerAdapter<ImMessage> shown = shown(chat);
        until("the first page", () -> shown.getDataCount() == 20);
        assertEquals("m5", shown.getDataList().get(0).getContent());
        assertEquals("m24", shown.getDataList().get(19).getContent());

        RecyclerView list = chat.findViewById(R.id.rc_chat_content_list);
        // Scrolling to the top loads the older page, putting m0 to m4 in front.
        list.smoothScrollToPosition(0);
        until("the older page", () -> shown.getDataCount() == 25);
        assertEquals("m0", shown.getDataList().get(0).getContent());
        assertEquals("m5", shown.getDataList().get(5).getContent());
    }

    /** Eleven own messages stored for the chat, then one more sent: the toast that refused it, or null. */
    private String sendAfterEleven(String peer, String follow, long secondsAgo, boolean peerAnswered) {
        for (int i = 0; i < 11; i++) {
            // Ages step down one second per message; with peerAnswered, message 5 is incoming,
            // leaving ten own.
            message(peer, !(peerAnswered && i == 5), "own " + i, secondsAgo - i);
        }
        Activity chat = openChat(peer, follow);
        until("the stored messages", () -> shown(chat).getDataCount() == 11);
        ShadowToast.reset();
        send(chat, "one more");
        // Ends on a toast or on the twelfth stored message, whichever comes first.
        until("the answer to the send", () -> ShadowToast.getLatestToast() != null || stored(peer).size() == 12);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void elevenOwnMessagesInTwoMinutesOrTenToAnUnfollowedUserHoldTheNextBack() {
        Context app = RuntimeEnvironment.getApplication();
        // 1001 is followed with eleven own messages within 100 s, which trips the fast limit; 1004
        // is unfollowed with eleven an hour old, which trips the limit for unfollowed peers; 1003,
        // followed with an hour-old burst, passes; 1005 passes because it answered.
        assertEquals(app.getString(R.string.chat_send_fast_tips), sendAfterEleven("1001", "1", 100, false));
        assertEquals(11, stored("1001").size());
        assertEquals(app.getString(R.string.chat_send_many_tips), sendAfterEleven("1004", "0", 3600, false));
        assertEquals(11, stored("1004").size());
        assertNull("older than two minutes", sendAfterEleven("1003", "1", 3600, false));
        assertNull("the user answered", sendAfterEleven("1005", "0", 100, true));
    }

    private static void chooseFromMenu(View row, int item) {
        // Long press opens the message popup; item 1 copies and item 0 deletes.
        row.performLongClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        menu.performItemClick(null, item, item);
    }

    @Test
    public void theMenuOfAMessageCopiesItAndDeletesIt() {
        Activity chat = openChat("1003", "1");
        send(chat, "Copy me");
        RecyclerView list = chat.findViewById(R.id.rc_chat_content_list);
        until("the sent message", () -> list.getChildCount() == 1);
        // Waiting for the chat row to point at the message lets the delete later be seen clearing
        // it.
        until("the stored chat", () -> storedChat("1003") != null && storedChat("1003").getMessageId() != null);

        chooseFromMenu(list.getChildAt(0), 1);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        chooseFromMenu(list.getChildAt(0), 0);
        until("the deleted message", () -> shown(chat).getDataCount() == 0 && stored("1003").isEmpty());
        // The chat row stays but no longer points at a message.
        until("the chat without it", () -> storedChat("1003").getMessageId() == null);
    }

    @Test
    public void theFollowGuideFollowsTheUserOrStaysAwayForADayOnceDismissed() {
        // follow "0" shows the follow guide.
        View guide = openChat("1004", "0").findViewById(R.id.follow_guide_layout);
        assertTrue(guide.isShown());
        guide.findViewById(R.id.follow_guide_follow).performClick();
        assertFalse(guide.isShown());
        until("the follow", () -> ImMessageManager.getInstance().getConversation("1004").hasFollow());
        UGCUserDetail[] kabir = new UGCUserDetail[1];
        // Loads 1004's detail from the server to confirm the follow reached it.
        new UserDetailLoader("1004", detail -> kabir[0] = detail).load();
        until("Kabir's detail", () -> kabir[0] != null);
        assertEquals("followed on the server", 1, kabir[0].mFollowFlag);

        // Dismissing the guide on one chat hides it on other unfollowed chats, as 1003 shows.
        guide = openChat("1001", "0").findViewById(R.id.follow_guide_layout);
        guide.findViewById(R.id.follow_guide_hide).performClick();
        assertFalse(guide.isShown());
        assertFalse("not again within a day", openChat("1003", "0").findViewById(R.id.follow_guide_layout).isShown());
    }
}
