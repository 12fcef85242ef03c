/*
 * Tests the chat list and the screens reached from it as user 1002, with Robolectric. Each test
 * empties the message store, seeds messages and chats through ChatSupport.message and chat, then
 * opens the chat tab of IMActivity and waits on its RecyclerView. stored and storedChats read the
 * database directly, so assertions see what the screens wrote. Clicks that start another screen
 * are read back with nextStarted and, where the test continues, started through start so sign-out
 * ends them. The sending test posts to the server as user 1003 and restarts the server at the end.
 */
package com.uc.vmlite.ui.ugc.im.ui;

import static com.uc.base.LooperWait.postAs;
import static com.uc.base.LooperWait.until;
import static com.uc.vmlite.ui.me.MeSupport.drawn;
import static com.uc.vmlite.ui.me.MeSupport.nextStarted;
import static com.uc.vmlite.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.db.dao.DaoSession;
import com.uc.vmlite.db.dao.ImMessageDao;
import com.uc.vmlite.db.dao.ImUserInfoDao;
import com.uc.vmlite.ui.me.notice.NoticeNotifier;
import com.uc.vmlite.ui.ugc.im.ChatSupport;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.service.ImServiceWrapper;
import com.uc.vmlite.ui.ugc.im.ui.chat.ChatActivity;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.item.StrangerItem;
import com.uc.vmlite.ui.ugc.im.ui.main.IMActivity;
import com.uc.vmlite.ui.ugc.im.ui.settings.ChatSettingsActivity;
import com.uc.vmlite.ui.ugc.im.ui.stranger.StrangerListActivity;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Vikram's (1002) chats outside the chat screen: the chat tab of the messages screen with unread
 * counts and the strangers' chats folded into one row, the strangers' own list, deleting a chat
 * from the list, the chat settings (mute, clear, delete), the official account's chat, the
 * service that loads the chats, and messages sent to the server and answered through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest extends ChatSupport {
    /**
     * Session returned by noChats in setup, used by the query helpers.
     */
    private DaoSession db;

    @Before
    public void signInAsVikram() {
        signIn("1002");
        // The store survives between tests, so without emptying it earlier chats would change
        // every count and order asserted here.
        db = noChats();
    }

    private static RecyclerView chatTab() {
        // tabIndex 1 selects the chat tab; the asserts confirm that before the list is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class).putExtra("tabIndex", 1);
        Activity messages = start(IMActivity.class, intent);
        assertTrue(messages.findViewById(R.id.tab_message).isSelected());
        assertFalse(messages.findViewById(R.id.notice_list).isShown());
        return messages.findViewById(R.id.chat_list).findViewById(R.id.rv_message);
    }

    private List<ImMessage> stored(String peer) {
        // Matches the peer as sender or receiver, so both incoming and own messages of that chat
        // are found.
        return db.getImMessageDao().queryBuilder().whereOr(ImMessageDao.Properties.sendUserId.eq(peer),
                ImMessageDao.Properties.receiveUserId.eq(peer)).list();
    }

    private List<ImUserInfo> storedChats(String peer) {
        // detachAll clears greenDAO's cached entities so the query builds fresh objects from the
        // rows the screens just wrote.
        db.getImUserInfoDao().detachAll();
        return db.getImUserInfoDao().queryBuilder().where(ImUserInfoDao.Properties.userId.eq(peer)).list();
    }

    @Test
    public void theChatTabCountsTheUnreadMessagesFoldsTheStrangersAndOpensAChat() {
        // 1003 is followed and has two incoming messages; 1004 and 1001 are unfollowed, so they
        // fold into one strangers row, which shows the newest stranger message (30 s beats 120 s).
        message("1003", false, "Are you there?", 300);
        ImMessage seeYou = message("1003", false, "See you", 60);
        chat("1003", "Meera Das", true, seeYou);
        chat("1004", "Kabir Singh", false, message("1004", false, "Hi from Kabir", 120));
        chat("1001", "Asha Rao", false, message("1001", false, "Hi from Asha", 30));

        RecyclerView chats = chatTab();
        // Two rows: the folded strangers and the one followed chat.
        until("the chats", () -> chats.getChildCount() == 2);
        View strangers = chats.getChildAt(0);
        assertTrue(strangers instanceof StrangerItem);
        assertEquals(strangers.getContext().getString(R.string.chat_message_stranger_title), text(strangers, R.id.tv_chat_name));
        assertEquals("Hi from Asha", text(strangers, R.id.tv_chat_message));
        View meera = chats.getChildAt(1);
        assertEquals("Meera Das", text(meera, R.id.tv_chat_name));
        assertEquals("See you", text(meera, R.id.tv_chat_message));
        // No read message id is stored for 1003, so both incoming messages count as unread.
        assertEquals("2", text(meera, R.id.tv_chat_unread));
        assertTrue(meera.findViewById(R.id.tv_chat_unread).isShown());

        strangers.performClick();
        Intent opened = nextStarted();
        assertEquals(StrangerListActivity.class.getName(), opened.getComponent().getClassName());
        RecyclerView requests = start(StrangerListActivity.class, opened).findViewById(R.id.rv_message);
        // Strangers are listed newest first: 1001 (30 s ago), then 1004 (120 s ago).
        until("the strangers' chats", () -> requests.getChildCount() == 2);
        assertEquals("Asha Rao", text(requests.getChildAt(0), R.id.tv_chat_name));
        assertEquals("Kabir Singh", text(requests.getChildAt(1), R.id.tv_chat_name));

        chats.getChildAt(1).performClick();
        opened = nextStarted();
        assertEquals("1003", opened.getStringExtra("userid"));
        start(ChatActivity.class, opened);
        // Opening the chat stores its latest message id as read, and the list's badge then hides.
        until("the chat read", () -> seeYou.getId().equals(storedChats("1003").get(0).getLatestReadMessageId()));
        assertFalse(chats.getChildAt(1).findViewById(R.id.tv_chat_unread).isShown());
    }

    @Test
    public void aLongPressDeletesAChatWithItsMessages() {
        chat("1003", "Meera Das", true, message("1003", false, "See you", 60));
        RecyclerView chats = chatTab();
        until("the chat", () -> chats.getChildCount() == 1);

        // A long press opens a two-item popup menu; item 0 deletes the chat.
        chats.getChildAt(0).performLongClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);
        // Deleting removes the chat row and all its messages from the store.
        until("the deleted chat", () -> storedChats("1003").isEmpty() && stored("1003").isEmpty());
        // lay_empty is a sibling of the RecyclerView inside the same parent.
        until("the empty list", () -> ((View) chats.getParent()).findViewById(R.id.lay_empty).isShown());
    }

    /**
     * The more button records a start of the settings screen for peer 1003, which is then started
     * from that intent.
     */
    private static Activity settingsOf(Activity chat) {
        chat.findViewById(R.id.iv_chat_more).performClick();
        Intent opened = nextStarted();
        assertEquals("1003", opened.getStringExtra("uid"));
        return start(ChatSettingsActivity.class, opened);
    }

    @Test
    public void chatSettingsMuteClearAndDeleteTheChat() {
        // One incoming and one own message, so the open chat shows two rows.
        message("1003", false, "Are you there?", 300);
        chat("1003", "Meera Das", true, message("1003", true, "Yes", 60));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userid", "1003").putExtra("username", "Meera Das").putExtra("follow", "1");
        Activity chat = start(ChatActivity.class, intent);
        RecyclerView shown = chat.findViewById(R.id.rc_chat_content_list);
        until("the messages", () -> shown.getChildCount() == 2);

        Activity settings = settingsOf(chat);
        assertEquals("Meera Das", text(settings.findViewById(R.id.user_detail), R.id.tv_host_user_name));
        assertEquals("ID: 1003", text(settings.findViewById(R.id.user_detail), R.id.tv_user_id));
        ImageView muted = settings.findViewById(R.id.mute_switcher);
        // getCreatedFromResId gives the drawable resource the switch image came from, so it shows
        // off before the tap and on after it.
        assertEquals(R.drawable.switcher_off, shadowOf(muted.getDrawable()).getCreatedFromResId());
        settings.findViewById(R.id.mute).performClick();
        assertEquals(R.drawable.switcher_on, shadowOf(muted.getDrawable()).getCreatedFromResId());
        // Mute reaches the stored chat asynchronously, hence the wait.
        until("the muted chat", () -> storedChats("1003").size() == 1 && storedChats("1003").get(0).hasMute());

        settings.findViewById(R.id.clear_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // Clearing empties the store and the open chat, finishes settings, and keeps the chat row
        // itself.
        until("the cleared chat", () -> stored("1003").isEmpty() && shown.getChildCount() == 0);
        assertTrue(settings.isFinishing());
        assertEquals("the chat stays", 1, storedChats("1003").size());

        // The first settings screen finished after clearing, so it is opened again.
        settings = settingsOf(chat);
        settings.findViewById(R.id.delete_conversation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // Deleting the conversation starts the messages screen on tab 1.
        Intent opened = nextStarted();
        assertEquals(IMActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("tabIndex", 0));
        until("the deleted chat", () -> storedChats("1003").isEmpty());
    }

    @Test
    public void theOfficialChatIsPinnedAndItsActionAndLinksOpenInTheApp() {
        chat("1003", "Meera Das", true, message("1003", false, "See you", 30));
        // message always stores type 0, so the type is set to 10 afterwards; its JSON holds the
        // shown text and a personal action keyed to 1004.
        ImMessage action = message("1001", false, "{\"msg\":\"Meet Kabir\",\"action\":{\"type\":\"personal\",\"key\":\"1004\"}}", 3600);
        action.setMsgType(10);
        db.getImMessageDao().update(action);
        // chat has no official parameter, so the flag is updated after insert; the official chat
        // is asserted pinned first even though 1003's message is newer (30 s against 3500 s).
        ImUserInfo official = chat("1001", "Team", false, message("1001", false, "News at https://example.test/news today", 3500));
        official.setOfficial(true);
        db.getImUserInfoDao().update(official);

        RecyclerView chats = chatTab();
        until("the chats", () -> chats.getChildCount() == 2);
        assertEquals("pinned", "Team", text(chats.getChildAt(0), R.id.tv_chat_name));
        chats.getChildAt(0).performClick();
        RecyclerView shown = start(ChatActivity.class, nextStarted()).findViewById(R.id.rc_chat_content_list);
        // Two messages from the official chat, oldest first: the action (3600 s) and the news
        // (3500 s).
        until("the messages", () -> shown.getChildCount() == 2);

        TextView bubble = shown.getChildAt(0).findViewById(R.id.tv_chat_content);
        assertEquals("Meet Kabir", bubble.getText().toString());
        bubble.performClick();
        Intent opened = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1004", opened.getStringExtra("user_id"));

        TextView news = shown.getChildAt(1).findViewById(R.id.tv_chat_content);
        // The URL inside the text becomes exactly one URLSpan, and clicking it starts a screen
        // carrying it as web_url.
        URLSpan[] links = ((Spanned) news.getText()).getSpans(0, news.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.test/news", links[0].getURL());
        links[0].onClick(news);
        assertEquals("https://example.test/news", nextStarted().getStringExtra("web_url"));
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
        chat.findViewById(R.id.bt_chat_send).performClick();
    }

    @Test
    public void sentMessagesReachTheServerAndTheAnswerArrivesInTheOpenChatAndTheList() throws Exception {
        RecyclerView chats = chatTab();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userid", "1003").putExtra("username", "Meera Das").putExtra("follow", "1");
        Activity chat = start(ChatActivity.class, intent);
        send(chat, "Hello Meera");
        send(chat, "Are you there?");
        // State 1 marks a sent message, as message uses for seeded ones; both must be accepted
        // before the server is asked.
        until("both sent", () -> stored("1003").size() == 2 && stored("1003").stream().allMatch(m -> m.getSendState() == 1));
        // postAs fetches as 1003 what the server holds, checking that both texts arrived in
        // sending order.
        String held = postAs("1003", "/v1/im/fetch", "since=0");
        assertTrue("both, in order: " + held, held.contains("Hello Meera") && held.indexOf("Hello Meera") < held.indexOf("Are you there?"));

        // The answer is posted as 1003 to 1002.
        postAs("1003", "/v1/im/send", "chat_uid=1002&content=Yes");
        // The type-14 notice that the server keeps for Vikram starts the message service.
        NoticeNotifier.getInstance(RuntimeEnvironment.getApplication()).requestNotices("test");
        // The one-element array lets the lambda keep the matching intent between polls; other
        // services started meanwhile are skipped.
        Intent[] service = new Intent[1];
        until("the message service", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            service[0] = next != null && next.getComponent().getClassName().equals(ImServiceWrapper.class.getName()) ? next : service[0];
            return service[0] != null;
        });
        // Robolectric only records started services, so the test builds the service and runs its
        // start command itself.
        Robolectric.buildService(ImServiceWrapper.class, service[0]).create().startCommand(0, 1);
        RecyclerView shown = chat.findViewById(R.id.rc_chat_content_list);
        until("the answer in the chat", () -> shown.getChildCount() == 3);
        assertEquals("Yes", text(shown.getChildAt(2), R.id.tv_chat_content));
        // The chat tab opened earlier is still live, so the answer shows in its first row with one
        // unread.
        until("the answer in the list", () -> "Yes".equals(text(chats.getChildAt(0), R.id.tv_chat_message)));
        assertEquals("1", text(chats.getChildAt(0), R.id.tv_chat_unread));

        send(chat, "Great");
        until("sent after the answer", () -> stored("1003").size() == 4 && stored("1003").stream().allMatch(m -> m.getSendState() == 1));
        drawn();
        assertEquals("Yes", text(shown.getChildAt(2), R.id.tv_chat_content));
        assertEquals("Great", text(shown.getChildAt(3), R.id.tv_chat_content));
        // Restarts the server because the posted messages changed its data.
        restartServer();
    }

    @Test
    public void theMessageServiceLoadsTheStoredChatsWithTheirUnreadCounts() {
        chat("1003", "Meera Das", true, message("1003", false, "See you", 30));
        // Started without an intent; it loads the stored chat into ImMessageManager.
        Robolectric.buildService(ImServiceWrapper.class).create().startCommand(0, 1);
        until("the loaded chat", () -> ImMessageManager.getInstance().getConversation("1003") != null);
        // The single incoming message, never read, gives an unread count of 1.
        assertEquals(1, ImMessageManager.getInstance().getConversation("1003").getUnreadCount());
    }
}
