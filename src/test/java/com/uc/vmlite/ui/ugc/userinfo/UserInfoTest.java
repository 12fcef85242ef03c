/*
 * Robolectric tests of UserInfoActivity with users 1002–1004 from the server the tests run
 * against. They cover another user's counts and follow state, following from the page, the message
 * button for guests and for signed-in users, blocking from the more menu, and the own page behind
 * the login view. ChatSupport supplies signIn, start, endScreens, noChats and restartServer; the
 * server is restarted after every test because follows and blocks change its data. page opens a
 * user's page and, when given an id, waits for that id to show.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import static com.uc.base.LooperWait.until;
import static com.uc.vmlite.ui.me.MeSupport.nextStarted;
import static com.uc.vmlite.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.blocklist.UserBlockManager;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.me.MeSupport;
import com.uc.vmlite.ui.ugc.follow.UGCMeFollowActivity;
import com.uc.vmlite.ui.ugc.im.ChatSupport;
import com.uc.vmlite.ui.ugc.im.ui.chat.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * User pages with the stand-in server's users: another user's detail, following them, writing to
 * them and blocking them from their page, and the own page behind the login view.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends ChatSupport {

    /** The next test begins again from the stand-in server's data, as this one may have changed it. */
    @After
    public void beginTheServerAgain() throws Exception {
        restartServer();
    }

    private static String shown(Activity page, int id) {
        // Reads the text of the TextView with the given id on the page.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Activity page(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("refer", "test");
        // Without an id, the page is the user's own, and there is no author id to wait for.
        if (uid != null) {
            intent.putExtra("user_id", uid);
        }
        Activity page = start(UserInfoActivity.class, intent);
        if (uid != null) {
            // "ID:" followed by the uid shows that the detail for that user has loaded.
            until("the user detail", () -> shown(page, R.id.tv_author_id).equals("ID:" + uid));
        }
        return page;
    }

    @Test
    public void anotherUsersPageShowsTheirDetailAndFollowState() {
        signIn("1002");
        Activity meera = page("1003");
        assertEquals("Meera Das", shown(meera, R.id.tv_author_name));
        assertEquals("following", "1", shown(meera, R.id.tv_following_num));
        assertEquals("followers", "1", shown(meera, R.id.tv_follower_num));
        assertEquals("likes of her videos", "1", shown(meera, R.id.tv_likes_num));
        assertTrue(meera.findViewById(R.id.tv_author_desc).isShown());
        assertTrue(meera.findViewById(R.id.ll_follow_main).isShown());
        // A hidden follow label means the signed-in user already follows this user.
        assertFalse("Vikram follows her", meera.findViewById(R.id.ll_follow_main).findViewById(R.id.follow_tv).isShown());
        assertTrue("the wide message button", meera.findViewById(R.id.tv_im_entrance_text).isShown());
        assertTrue(meera.findViewById(R.id.ll_guest_interact_layout).isShown());
    }

    @Test
    public void followingFromTheUserPageCountsTheNewFollowerOnTheServer() throws ReflectiveOperationException {
        signIn("1002");
        Activity kabir = page("1004");
        // the page's other loads land first, so that no answer from before the follow comes after it
        MeSupport.requestsDone();
        MeSupport.idle();
        // The count is read only after the page's other loads are done, so a reply from before the
        // follow cannot overwrite the later value.
        assertEquals("1", shown(kabir, R.id.tv_follower_num));
        View follow = kabir.findViewById(R.id.ll_follow_main);
        assertTrue(follow.isShown());
        assertEquals(kabir.getString(R.string.follow), text(follow, R.id.follow_tv));

        follow.performClick();
        // The follower count rises from 1 to 2 after the tap.
        until("the new follower", () -> "2".equals(shown(kabir, R.id.tv_follower_num)));
        assertTrue("the followed look", follow.isShown() && !follow.findViewById(R.id.follow_tv).isShown());
        assertTrue(kabir.findViewById(R.id.tv_im_entrance_text).isShown());

        UGCUserDetail[] loaded = new UGCUserDetail[1];
        // A fresh detail is loaded from the server, apart from the page, to prove the follow was
        // stored there: follow flag 1 and 2 followers. The one-element array lets the callback
        // hand its value back.
        new UserDetailLoader("1004", detail -> loaded[0] = detail).load();
        until("the detail from the server", () -> loaded[0] != null);
        assertEquals(1, loaded[0].mFollowFlag);
        assertEquals(2, loaded[0].mFollowerNum);
    }

    @Test
    public void theMessageButtonOpensAChatForASignedInUserOnly() {
        Activity asGuest = page("1003");
        asGuest.findViewById(R.id.ll_im_entrance).performClick();
        // A guest's tap starts no chat screen; it leads to a sign-in instead, which the next line
        // waits for.
        assertNull(nextStarted());
        until("the sign-in it asked for", LoginHelper::isLoggedIn);
        // The guest's screens are closed before the signed-in user opens the page again.
        endScreens();

        signIn("1002");
        page("1003").findViewById(R.id.ll_im_entrance).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1003", chat.getStringExtra("userid"));
        assertEquals("Meera Das", chat.getStringExtra("username"));
        // The follow state is passed as the string "1", not as an int extra.
        assertEquals("1", chat.getStringExtra("follow"));
    }

    @Test
    public void aUserBlockedFromTheirPageCanSendNoMessage() {
        signIn("1004");
        Activity meera = page("1003");
        meera.findViewById(R.id.iv_guest_more).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dlv);
        assertEquals(meera.getString(R.string.userinfo_moreitem_block), text(menu.getAdapter().getView(0, null, menu),
                R.id.userinfo_more_menuitem_text));
        // Position 0 is the block entry, as the text check above confirms; tapping it marks user
        // 1003 as blocked.
        menu.performItemClick(null, 0, 0);
        assertTrue(UserBlockManager.getInstance().isBlocked("1003"));
        endScreens();
        // The signed-in user is cleared before the test signs in as the blocked user.
        LoginHelper.clearUser();

        signIn("1003");
        noChats();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userid", "1004");
        Activity chat = start(ChatActivity.class, intent);
        // The chat waits until it knows that user 1004 has blocked the current user; only then is
        // the send tried.
        until("the block known", () -> UserBlockManager.getInstance().isBeenBlocked("1004"));
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("Hello Kabir");
        chat.findViewById(R.id.bt_chat_send).performClick();
        assertEquals(chat.getString(R.string.blocked_message_tips), ShadowToast.getTextOfLatestToast());
        // The refused send stores nothing: the message store from noChats still holds zero
        // messages.
        assertEquals(0, noChats().getImMessageDao().count());
    }

    @Test
    public void aPageOpenedWithoutExtrasShowsTheLoginView() {
        // With neither refer nor user_id, the page shows the login buttons.
        Activity page = start(UserInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
        assertTrue(page.findViewById(R.id.login_btn_container).isShown());
    }

    @Test
    public void theOwnPageShowsTheLoginViewUntilTheUserSignsInAndOpensTheFollowLists() {
        Activity me = page(null);
        ViewGroup buttons = me.findViewById(R.id.login_btn_container);
        assertTrue(buttons.isShown() && buttons.getChildCount() > 0);

        MeSupport.signIn("meera");
        // The name view may not exist until the signed-in layout is in place, so it is checked for
        // null before its text is read.
        until("her own detail", () -> me.findViewById(R.id.tv_author_name) != null
                && "Meera Das".equals(shown(me, R.id.tv_author_name)));
        assertTrue(me.findViewById(R.id.ll_host_interact_layout).isShown());
        me.findViewById(R.id.ll_follower_achieve).performClick();
        Intent followers = nextStarted();
        assertEquals(UGCMeFollowActivity.class.getName(), followers.getComponent().getClassName());
        // The follower entry opens the follow lists on tab index 1; the default of 0 in this call
        // means a missing extra fails the check.
        assertEquals(1, followers.getIntExtra("key_tab_index", 0));
    }
}
