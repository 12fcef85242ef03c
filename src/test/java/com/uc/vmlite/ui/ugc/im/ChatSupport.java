package com.uc.vmlite.ui.ugc.im;

import android.app.Activity;
import android.content.Intent;

import com.uc.base.LooperWait;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.db.DatabaseManager;
import com.uc.vmlite.db.dao.DaoSession;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.me.MeSupport;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests of messages, user pages, follow lists and likes share: the stand-in server for
 * the class, an owner signed in to it, chats kept in the message store as if they had arrived
 * earlier, and screens that end with the test, signed out.
 */
public abstract class ChatSupport {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /** Answers still on their way would reach the next test, after its sign-in: they land first. */
    @After
    public void signOut() throws ReflectiveOperationException {
        endScreens();
        MeSupport.requestsDone();
        MeSupport.idle();
        LoginHelper.clearUser();
    }

    /** Begins the stand-in server again from its data, for a test that changed it. */
    protected static void restartServer() throws Exception {
        LooperWait.stopServer();
        LooperWait.startServer();
    }

    /** Signs in as one of the stand-in server's accounts, uid 1001 to 1004. */
    public static void signIn(String uid) {
        AppConfig.setConfig("uid", uid);
        AppConfig.setConfig("ticket", "ticket-" + uid);
    }

    /** Empties the message store, which outlives a test as the database file outlives a start. */
    public static DaoSession noChats() {
        DaoSession session = DatabaseManager.getInstance().getSession();
        session.getImMessageDao().deleteAll();
        session.getImUserInfoDao().deleteAll();
        return session;
    }

    /** Stores a text message between the owner and the peer, sent that many seconds ago. */
    public static ImMessage message(String peer, boolean self, String text, long secondsAgo) {
        String owner = LoginHelper.getUid();
        ImMessage message = new ImMessage();
        message.setOwnerId(owner);
        message.setSendUserId(self ? owner : peer);
        message.setReceiveUserId(self ? peer : owner);
        message.setIsSelf(self);
        message.setContent(text);
        message.setMsgType(0);
        message.setSendState(1);
        message.setAcceptTime(System.currentTimeMillis() - secondsAgo * 1000);
        DatabaseManager.getInstance().getSession().getImMessageDao().insert(message);
        return message;
    }

    /** Stores the owner's chat with the peer, with its latest message and nothing read yet. */
    public static ImUserInfo chat(String peer, String name, boolean follow, ImMessage latest) {
        ImUserInfo chat = new ImUserInfo();
        chat.setOwnerId(LoginHelper.getUid());
        chat.setUserId(peer);
        chat.setUserName(name);
        chat.setHasFollow(follow);
        chat.setLatestMessage(latest);
        DatabaseManager.getInstance().getSession().getImUserInfoDao().insert(chat);
        return chat;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Ends the screens that the test started, so that none hears the next test's events. */
    public static void endScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
    }
}
