/*
 * Signs robot accounts in through MeSupport and has them follow, like and comment through the
 * app's own requests, so that the server holds notices for the screens under test. The tests cover
 * the like, comment, follower and official lists, the notice tab of the IM activity, the notice
 * home page with unread counts and chats, the user list of a grouped notice, the notification
 * settings that decide which kinds get pushed, and the parsing and naming helpers. A static flag
 * lets vikramWithNotices make the shared actions only once while it stays set, so later tests that
 * call it see the same notices. Other tests add actions of their own on other accounts.
 */
package com.uc.vmlite.ui.me.notice;

import static com.uc.base.LooperWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.uc.base.net.JsonCallback;
import com.uc.base.net.model.NoticeMsg;
import com.uc.base.net.model.UnReadResponse;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.Msg;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.entity.UserMsg;
import com.uc.vmlite.m.request.CommentPostRequest;
import com.uc.vmlite.m.request.FollowRequest;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.share.ShareTestSupport;
import com.uc.vmlite.ui.me.MeSupport;
import com.uc.vmlite.ui.me.notice.api.NoticeApi;
import com.uc.vmlite.ui.me.notice.comment.NoticeCommentActivity;
import com.uc.vmlite.ui.me.notice.follow.NoticeFollowerActivity;
import com.uc.vmlite.ui.me.notice.home.NoticeHomePage;
import com.uc.vmlite.ui.me.notice.like.NoticeLikeActivity;
import com.uc.vmlite.ui.me.notice.system.NoticeSystemActivity;
import com.uc.vmlite.ui.me.notice.system.SimpleItemView;
import com.uc.vmlite.ui.me.notice.text.NoticeTextUtils;
import com.uc.vmlite.ui.me.notifications.NotificationSettingActivity;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.publish.emoji.EmojiRegistry;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.item.SimpleChatListItem;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.item.StrangerItem;
import com.uc.vmlite.ui.ugc.im.ui.main.IMActivity;
import com.uc.vmlite.ui.ugc.like.LikeApi;
import com.uc.vmlite.ui.ugc.like.LikeCallback;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The notice screens, with the notices of the stand-in server: Meera follows Vikram, likes his video and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class NoticePagesTest extends MeSupport {
    /**
     * Set only after actsOn returns, so a setup that failed is tried again by the next test that
     * needs it.
     */
    private static boolean meeraActed;

    /** A robot account follows the user and likes his video, through the app's own requests, and may comment on it. */
    private static void actsOn(String robot, String uid, String video, boolean comment) {
        signIn(robot);
        // done gets one entry per answer: "ok" on success, otherwise the exception or a failure
        // text. The waits count entries, so a failure also ends a wait, and the final check then
        // fails while showing the list.
        List<Object> done = new ArrayList<>();
        BaseRequest.Callback2 answer = new BaseRequest.Callback2() {
            public void onSuccess(BaseRequest.Result data) {
                done.add("ok");
            }

            public void onError(Exception e) {
                done.add(e);
            }
        };
        FollowRequest.createSimple(uid, 0, "", answer).execute();
        until("the follow", () -> done.size() == 1);
        new LikeApi().like("", video, "", "", uid, new LikeCallback() {
            public void onSuccess() {
                done.add("ok");
            }

            public void onFailure() {
                done.add("like failed");
            }
        });
        until("the like", () -> done.size() == 2);
        if (comment) {
            // The comment body is sent Base64-encoded, with no line breaks.
            String body = Base64.encodeToString("Tasty!".getBytes(), Base64.NO_WRAP);
            CommentPostRequest.create(video, uid, "", body, "", "", "", "", answer).execute();
            until("the comment", () -> done.size() == 3);
        }
        // The list is compared with as many "ok" entries as it holds, so for example [ok, like
        // failed] fails against [ok, ok].
        assertEquals(Collections.nCopies(done.size(), "ok"), done);
    }

    private static void vikramWithNotices() {
        if (!meeraActed) {
            // The account meera signs in as uid 1003, its index 2 plus one after "100", and acts
            // on user 1002's video 3002 with a comment; the test then runs as 1002.
            actsOn("meera", "1002", "3002", true);
            meeraActed = true;
        }
        signIn("vikram");
    }

    @Test
    public void likeNoticesNameTheLikerAndOpenTheVideo() {
        vikramWithNotices();
        // stats is taken before the page opens, and the waits below poll it as events are logged.
        List<List<String>> stats = ShareTestSupport.stats();
        Activity page = Robolectric.buildActivity(NoticeLikeActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_ugc_videos);
        until("the like notices", () -> list.getAdapter().getItemCount() > 1);
        until("the shown notices logged", () -> stats.stream().anyMatch(e -> e.contains("notice_item_show")));
        // A logged event is a flat list of keys and values, so each value follows its key:
        // notification_type is followed by like.
        List<String> shown = stats.stream().filter(e -> e.contains("notice_item_show")).findFirst().get();
        assertEquals("like", shown.get(shown.indexOf("notification_type") + 1));
        drawn();
        View row = list.getChildAt(0);
        assertEquals("Meera Das", text(row, R.id.tv_notice_item_like_name));
        assertEquals(page.getString(R.string.notice_type_like), text(row, R.id.tv_notice_item_like_des));

        // The avatar opens the liker's profile, user 1003, while a tap on the row itself opens the
        // video detail.
        row.findViewById(R.id.iv_notice_item_like_avatar).performClick();
        assertEquals("1003", nextStarted().getStringExtra("user_id"));
        row.performClick();
        assertTrue(nextStarted().getComponent().getClassName().contains("VideoDetail"));
    }

    @Test
    public void commentNoticeShowsTheCommentAndTheReplyAnswersIt() {
        Activity page = commentNotices();
        RecyclerView list = page.findViewById(R.id.rv_ugc_videos);
        View row = list.getChildAt(0);
        assertEquals("Tasty!", text(row, R.id.tv_notice_item_comment_content));

        // A tap on a comment notice opens the reply input on the same page; idle lets it appear.
        row.performClick();
        idle();
        EditText input = page.findViewById(R.id.edit_text);
        input.setText("Thank you");
        page.findViewById(R.id.post).performClick();
        String sent = page.getString(R.string.comment_reply_suc_msg_default);
        // Success is read from the toast the app shows once the reply has been sent.
        until("the reply sent", () -> sent.equals(AppTestSupport.toast()));

        // The reply answers Meera's comment, so she is told of it.
        signIn("meera");
        // A one-element array lets the callback store the count; -1 means no answer yet.
        int[] unread = {-1};
        NoticeApi.fetchUnreadCount(new JsonCallback<UnReadResponse>() {
            public void onSuccess(UnReadResponse response) {
                unread[0] = response.getData().get("comment");
            }
        });
        until("Meera's unread counts", () -> unread[0] >= 0);
        // Exactly one unread comment notice is expected, the reply just sent.
        assertEquals(1, unread[0]);
    }

    @Test
    public void replyInputOffersTheIplStripInDebugMode() {
        Activity page = commentNotices();
        RecyclerView list = page.findViewById(R.id.rv_ugc_videos);
        // debugMode is on only around the click that opens the reply input, and the finally block
        // turns it off again so later tests do not run in debug mode.
        AppConfig.debugMode = true;
        try {
            list.getChildAt(0).performClick();
        } finally {
            AppConfig.debugMode = false;
        }
        RecyclerView strip = page.findViewById(R.id.detail_publish_emoji_recycler);
        // The strip has one item for each key that EmojiRegistry.getKeys(1) returns.
        assertEquals(EmojiRegistry.getKeys(1).size(), strip.getAdapter().getItemCount());
    }

    @Test
    public void followerPageLoadsAgainAfterAnErrorAndOpensTheFollower() throws IOException {
        vikramWithNotices();
        String server = System.getProperty("vmlite.server");
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so requests to that address fail and the page shows its error view.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("vmlite.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationUtils.openNoticeFollower(host, "notice_feed", 0, null);
        Activity page;
        try {
            page = Robolectric.buildActivity(NoticeFollowerActivity.class, nextStarted()).setup().get();
            until("the error view", () -> page.findViewById(R.id.img_error) != null && page.findViewById(R.id.img_error).isShown());
        } finally {
            // The real server is restored in finally, so the retry below and later tests reach it
            // again.
            System.setProperty("vmlite.server", server);
        }
        ((View) page.findViewById(R.id.img_error).getParent()).findViewById(R.id.tv_retry).performClick();
        // The retry tap sits in the same parent as the error image; after it, the list loads from
        // the real server.
        RecyclerViewWithHeaderAndFooter list = page.findViewById(R.id.rv_ugc_videos);
        // getItemCount counts more than the data, since it exceeds 1 while getDataCount is 1.
        until("the load again", () -> list.getAdapter().getItemCount() > 1 && list.isShown());
        drawn();
        assertEquals(1, ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount());
        assertEquals("Meera Das", text(list.getChildAt(0), R.id.tv_notice_item_follower_name));
        assertTrue("Vikram follows her already", list.getChildAt(0).findViewById(R.id.iv_notice_item_follow_arrow).isShown());
        list.getChildAt(0).performClick();
        assertEquals("1003", nextStarted().getStringExtra("user_id"));
    }

    @Test
    public void officialPageListsTheServersNoticesOnly() {
        vikramWithNotices();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationUtils.openNoticeSystem(host, "notice_feed", 0, null);
        Activity page = Robolectric.buildActivity(NoticeSystemActivity.class, nextStarted()).setup().get();
        RecyclerViewWithHeaderAndFooter list = page.findViewById(R.id.rv_ugc_videos);
        until("the official notices", () -> list.getAdapter().getItemCount() > 1);
        drawn();
        // Although this account also has like, comment and follow notices, the official list holds
        // just the one official notice.
        assertEquals(1, ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount());
        assertEquals("Share your #cooking videos.", text(list.getChildAt(0), R.id.itemName));
    }

    @Test
    public void officialRowReboundToANoticeWithoutUsersShowsNoAvatar() {
        // The same row is bound twice, as a recycled view would be: after a notice with two users
        // it gets a notice with none, so both avatars must be hidden.
        SimpleItemView row = new SimpleItemView(RuntimeEnvironment.getApplication());
        NoticeMsg liked = new NoticeMsg();
        liked.setUser(users("Ann", "Bo"));
        row.bind(liked, "Ann,Bo");
        assertEquals(View.VISIBLE, row.doubleAvatarFirst.getVisibility());

        row.bind(new NoticeMsg(), "");
        assertEquals(View.GONE, row.doubleAvatarFirst.getVisibility());
        assertEquals(View.GONE, row.doubleAvatarSecond.getVisibility());
    }

    @Test
    public void imNoticeTabListsTheNoticesAndATapOpensWhatItNames() {
        vikramWithNotices();
        Activity page = Robolectric.buildActivity(IMActivity.class).setup().get();
        ListView list = page.findViewById(R.id.lvNotice);
        // More than 3 rows: the comment, like and follow notices plus an official one.
        until("the notices", () -> list.getAdapter().getCount() > 3);
        // newest first, each row as the list binds it
        assertEquals(page.getString(R.string.notice_type_comment) + "Tasty!", text(list.getAdapter().getView(0, null, list), R.id.itemDes));
        assertEquals(page.getString(R.string.notice_type_like), text(list.getAdapter().getView(1, null, list), R.id.itemDes));
        View follow = list.getAdapter().getView(2, null, list);
        assertEquals(page.getString(R.string.notice_type_follow), text(follow, R.id.itemDes));
        assertEquals("Meera Das", text(follow, R.id.itemName));
        assertEquals("Cooking week", text(list.getAdapter().getView(3, null, list), R.id.itemName));

        // Item 2 is the follow notice and opens the follower's profile, 1003; item 1 is the like
        // and opens the video detail.
        shadowOf(list).performItemClick(2);
        assertEquals("1003", nextStarted().getStringExtra("user_id"));
        shadowOf(list).performItemClick(1);
        assertTrue(nextStarted().getComponent().getClassName().contains("VideoDetail"));
    }

    @Test
    public void switchedOffKindsOfNoticeArePushedNoMore() {
        vikramWithNotices();
        Activity settings = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.list);
        // Row 1 is the follow kind, and its switch starts on.
        View follow = rows.getChildAt(1);
        android.widget.ImageView switcher = follow.findViewById(R.id.switcher);
        assertEquals("notices are pushed until switched off", R.drawable.switcher_on, shadowOf(switcher.getDrawable()).getCreatedFromResId());
        follow.performClick();
        assertEquals(R.drawable.switcher_off, shadowOf(switcher.getDrawable()).getCreatedFromResId());

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pull asks the server for notices and posts notifications for the kinds that are
        // switched on.
        NoticeNotifier.getInstance(app).requestNotices("pull");
        // The wait skips chat message titles and needs two of the rest; with follow off, the
        // comment and like are the ones expected.
        until("the pushed notices", () -> shadowOf(manager).getAllNotifications().stream()
                .filter(n -> !n.extras.getString(Notification.EXTRA_TITLE).endsWith("sent you a message")).count() >= 2);
        idle();
        Set<String> titles = new TreeSet<>();
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            titles.add(shown.extras.getString(Notification.EXTRA_TITLE));
        }
        titles.remove("Kabir Singh sent you a message"); // a chat message that another test sends; that kind is on
        assertEquals(new TreeSet<>(Arrays.asList("Meera Das commented", "Meera Das likes your video")), titles);
        follow.performClick(); // on again for the tests that follow
        // ntf_follow is the stored switch of this row, so it is true again after the second tap.
        assertTrue(AppConfig.getConfigBool("ntf_follow", false));
    }

    @Test
    public void noticeHomeCountsUnreadNoticesListsTheChatsAndOpensACategory() {
        // User 1003 follows 1004 and likes video 3004 without commenting; then 1004 signs in.
        actsOn("meera", "1004", "3004", false);
        signIn("kabir");
        // A conversation with 1002 that has a message sent gives an ordinary chat row, and the
        // conversation saved with 1003 gives the stranger row.
        ImUserInfo vikram = new ImUserInfo();
        vikram.setUserId("1002");
        vikram.setUserName("Vikram Nair");
        ImMessageManager.getInstance().addConversationIfAbsent(vikram);
        ImMessage hello = new ImMessage();
        hello.setSendUserId("1004");
        hello.setReceiveUserId("1002");
        hello.setContent("Hello");
        hello.setMsgType(0);
        ImMessageManager.getInstance().sendMessage(hello);
        ImUserInfo stranger = new ImUserInfo();
        stranger.setUserId("1003");
        stranger.setUserName("Meera Das");
        ImMessageManager.getInstance().saveConversation(stranger);

        // NoticeHomePage is not an activity: it is hosted by a NoticeBaseActivity and taken by
        // hand through onCreate with extras, content view and onStart, in that order.
        Activity host = Robolectric.buildActivity(NoticeBaseActivity.class).setup().get();
        NoticeHomePage page = new NoticeHomePage(host);
        Bundle extras = new Bundle();
        extras.putString("refer", "me");
        page.onCreate(extras);
        host.setContentView(page.getView());
        page.onStart();
        RecyclerView list = find(page.getView(), RecyclerView.class);
        // Six rows are expected, four notice categories and then two chats; waiting for 6 children
        // as well means all of them are laid out.
        until("the chats", () -> list.getAdapter().getItemCount() == 6 && list.getChildCount() == 6);
        until("the unread counts", () -> list.getChildAt(0).findViewById(R.id.item_redview_count).isShown());

        // Row 0 is likes with one unread, row 1 comments with none, and row 2 has one unread, the
        // follow made above.
        assertEquals(host.getString(R.string.notice_common_title_like), text(list.getChildAt(0), R.id.tv_title));
        assertEquals("1", text(list.getChildAt(0), R.id.item_redview_count));
        assertFalse("no comments", list.getChildAt(1).findViewById(R.id.item_redview_count).isShown());
        assertEquals("1", text(list.getChildAt(2), R.id.item_redview_count));
        assertTrue(list.getChildAt(4) instanceof SimpleChatListItem && !(list.getChildAt(4) instanceof StrangerItem));
        assertEquals("Vikram Nair", text(list.getChildAt(4), R.id.tv_chat_name));
        assertTrue(list.getChildAt(5) instanceof StrangerItem);
        assertEquals(host.getString(R.string.chat_message_stranger_title), text(list.getChildAt(5), R.id.tv_chat_name));

        list.getChildAt(0).performClick();
        idle();
        assertEquals(NoticeLikeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opening a category clears its unread badge.
        assertFalse("read once opened", list.getChildAt(0).findViewById(R.id.item_redview_count).isShown());
        list.getChildAt(4).performClick();
        // The ordinary chat row opens the chat with 1002, passed as the userid extra.
        assertEquals("1002", nextStarted().getStringExtra("userid"));
    }

    @Test
    public void likesOfTwoUsersAreOneNoticeWhoseListShowsBothAndOpensTheOneTapped() {
        // Two accounts like the same video, 3010 of user 1001, and the server merges the likes
        // into one notice whose name lists both, joined by a comma.
        actsOn("meera", "1001", "3010", false);
        actsOn("kabir", "1001", "3010", false);
        signIn("asha");
        Activity app = Robolectric.buildActivity(IMActivity.class).setup().get();
        ListView notices = app.findViewById(R.id.lvNotice);
        until("the notices", () -> notices.getAdapter().getCount() > 1);
        View likes = notices.getAdapter().getView(0, null, notices);
        assertEquals("Kabir Singh,Meera Das", text(likes, R.id.itemName));
        likes.findViewById(R.id.itemLeft).performClick();
        ActivityController<NoticeUserListActivity> shown = Robolectric.buildActivity(NoticeUserListActivity.class, nextStarted()).setup();
        Activity page = shown.get();
        ListView list = page.findViewById(R.id.lvNotice);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2 Users likes your video", text(page.findViewById(R.id.header_view), R.id.title_tv));
        // Item 1 is 1003, because the names are listed with kabir first.
        shadowOf(list).performItemClick(1);
        assertEquals("1003", nextStarted().getStringExtra("user_id"));

        // A notice of biz type 5 with an empty user list makes the list page finish at once.
        NoticeMsg follows = new NoticeMsg();
        follows.setBizType(5);
        follows.setUser(new ArrayList<>());
        NavigationUtils.openNoticeUserList(app, follows);
        ActivityController<NoticeUserListActivity> empty = Robolectric.buildActivity(NoticeUserListActivity.class, nextStarted()).setup();
        assertTrue("nobody to list", empty.get().isFinishing());
        // ended as the system ends them, so that they hear no follow of a later test
        shown.pause().stop().destroy();
        empty.pause().stop().destroy();
    }

    @Test
    public void listsKeepOnlyTheKindsTheyShowAndNameTheUsers() {
        String kinds = "{\"status\":\"1\",\"data\":[{\"mtype\":1},{\"mtype\":2},{\"mtype\":5},{\"mtype\":9},"
                + "{\"mtype\":11},{\"mtype\":12},{\"mtype\":13},{\"mtype\":14}]}";
        // With true, parseNotices keeps only mtype 2, 5 and 11; with false it drops only 9; a
        // status of 0 gives null.
        assertEquals("[2, 5, 11]", types(NoticeNotifier.parseNotices(kinds, true)));
        assertEquals("[1, 2, 5, 11, 12, 13, 14]", types(NoticeNotifier.parseNotices(kinds, false)));
        assertNull(NoticeNotifier.parseNotices("{\"status\":\"0\",\"data\":[]}", false));

        // buildUserNames skips empty names: one name stands alone, two are joined by "and", and
        // more give the first name and "other N users", where N is the count minus one, so 4 users
        // give 3.
        NoticeMsg msg = new NoticeMsg();
        msg.setUser(users("Ann"));
        assertEquals("Ann", NoticeTextUtils.buildUserNames(msg));
        msg.setUser(users("", "Bo"));
        assertEquals("Bo", NoticeTextUtils.buildUserNames(msg));
        msg.setUser(users("Ann", "Bo"));
        assertEquals("Ann and Bo", NoticeTextUtils.buildUserNames(msg));
        msg.setUser(users("Ann", "Bo", "Cy", "Di"));
        assertEquals("Ann and other 3 users", NoticeTextUtils.buildUserNames(msg));
    }

    /** Vikram's comment notices page, with its rows drawn. */
    private static Activity commentNotices() {
        vikramWithNotices();
        // The class extra set to comment is what the comment notices page is opened with here.
        Intent intent = new Intent().putExtra("class", "comment");
        Activity page = Robolectric.buildActivity(NoticeCommentActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_ugc_videos);
        // More than one item means the notices have loaded, since the adapter counts items beyond
        // the data.
        until("the comment notices", () -> list.getAdapter().getItemCount() > 1);
        drawn();
        return page;
    }

    /**
     * Each user gets the id u0, u1 and so on, taken from the list size before it is added, with
     * the given name and the other fields empty.
     */
    private static List<User> users(String... names) {
        List<User> users = new ArrayList<>();
        for (String name : names) {
            users.add(new User("u" + users.size(), "", name, "", "", "", ""));
        }
        return users;
    }

    /**
     * Each message is cast to UserMsg, so parseNotices must return UserMsg items; the mtypes are
     * listed in order.
     */
    private static String types(List<Msg> messages) {
        List<Integer> types = new ArrayList<>();
        for (Msg msg : messages) {
            types.add(((UserMsg) msg).getMtype());
        }
        return types.toString();
    }
}
