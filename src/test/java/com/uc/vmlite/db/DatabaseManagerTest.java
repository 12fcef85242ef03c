/*
 * Exercises the greenDAO database that DatabaseManager has already opened when the test starts.
 * The first test covers DaoImStore chat storage: unread counts measured from the last read
 * message, and deletion of one conversation. The second test rewinds user_version and reopens the
 * file, and expects the schema to be dropped and created again rather than migrated.
 */
package com.uc.vmlite.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.uc.vmlite.db.dao.DaoSession;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.store.DaoImStore;

import android.database.Cursor;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Every message is owned by "me", and the time is also used as the accept time and in the
     * content, so each message is distinct.
     */
    private static ImMessage message(String from, String to, long time) {
        ImMessage message = new ImMessage();
        message.setOwnerId("me");
        message.setSendUserId(from);
        message.setReceiveUserId(to);
        message.setContent("hi at " + time);
        message.setAcceptTime(time);
        return message;
    }

    @Test
    public void chatMessagesAfterTheLastReadOneCountAsUnread() {
        DaoSession session = DatabaseManager.getInstance().getSession();
        assertNotNull("the start opens the database", session);
        DaoImStore store = new DaoImStore();
        store.setUserId("me");
        // The message is kept in a variable because its id is read after the insert has stored it.
        ImMessage read = message("ann", "me", 100);
        store.insertMessages(Arrays.asList(read, message("me", "ann", 200),
                message("ann", "me", 300), message("bob", "me", 400)));

        ImUserInfo ann = new ImUserInfo();
        ann.setOwnerId("me");
        ann.setUserId("ann");
        ann.setLatestReadMessageId(read.getId());
        store.insertOrReplaceUserInfo(ann);

        // With ann's message at 100 marked read, both later messages in that conversation count,
        // the one at 200 sent by me and the one at 300 from ann, while bob's at 400 belongs to
        // another conversation.
        assertEquals(2, store.getUnreadCount("ann"));
        // A user with no stored info and no messages counts zero.
        assertEquals(0, store.getUnreadCount("carl"));
        store.deleteConversation("ann");
        assertEquals(0, store.getUnreadCount("ann"));
        // Deleting ann's conversation leaves bob's message in place.
        assertEquals(1, store.queryMessages("bob", null, 10).size());
    }

    @Test
    public void anOlderSchemaIsDroppedAndCreatedAnew() {
        Database db = DatabaseManager.getInstance().getSession().getDatabase();
        // A row is written under the current schema so the test can see whether reopening drops
        // it.
        db.execSQL("INSERT INTO FEED_CACHE (KEY, CONTENT, UPDATE_TIME) VALUES (?, ?, ?)", new Object[] {"k", "old", 1});
        // Setting user_version to 9 makes the next open find a version older than the 10 checked
        // below.
        db.execSQL("PRAGMA user_version = 9");

        // A new manager is used instead of the singleton so that the open and upgrade path runs
        // again on the same file.
        DatabaseManager reopened = new DatabaseManager();
        reopened.init(RuntimeEnvironment.getApplication());
        Database upgraded = reopened.getSession().getDatabase();
        // Version 10 with an empty FEED_CACHE shows that the tables were recreated and the old row
        // is gone.
        assertEquals(10, number(upgraded, "PRAGMA user_version"));
        assertEquals(0, number(upgraded, "SELECT COUNT(*) FROM FEED_CACHE"));
    }

    private static int number(Database db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }
}
