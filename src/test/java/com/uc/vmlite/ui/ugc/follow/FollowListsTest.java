/*
 * Drives the follow screen through Robolectric as user 1002, against the server that ChatSupport
 * starts for the class. It checks the following tab, the followers tab, an unfollow confirmed in a
 * dialog, and search over followed users. Each test opens the screen through list, which registers
 * it with ChatSupport.start so the inherited sign-out ends it. Each test then waits in names for
 * laid-out rows before reading them. Unfollowing changes the server's data, so the server is
 * restarted after every test.
 */
package com.uc.vmlite.ui.ugc.follow;

import static com.uc.base.LooperWait.until;
import static com.uc.vmlite.ui.me.MeSupport.nextStarted;
import static com.uc.vmlite.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.im.ChatSupport;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoActivity;
import com.uc.vmlite.widgets.recyclerview.BaseRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Vikram's (1002) follow lists from the stand-in server: whom he follows (Asha, Meera), who
 * follows him (Asha), unfollowing from the list, and searching the users he follows.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListsTest extends ChatSupport {

    @Before
    public void signInAsVikram() {
        // signIn only writes the uid and ticket into AppConfig, so it has to run before a test
        // opens any screen.
        signIn("1002");
    }

    /** The next test begins again from the stand-in server's data, as this one may have changed it. */
    @After
    public void beginTheServerAgain() throws Exception {
        // Without the restart, the unfollow test would leave 1002 following one user, and the next
        // two-name assertion would fail.
        restartServer();
    }

    /**
     * Tab 0 is the following list and tab 1 the followers list, as the asserted header titles
     * show; going through start lets endScreens destroy the activity.
     */
    private static Activity list(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UGCMeFollowActivity.class)
                .putExtra("key_tab_index", tab).putExtra("refer", "test");
        return start(UGCMeFollowActivity.class, intent);
    }

    /** The names in the list once it shows that many users. */
    private static String names(RecyclerView users, int count) {
        // Both the adapter's data count and the laid-out child count are awaited, because data can
        // be present before rows exist, and getChildAt would then return null.
        until(count + " users", () -> ((BaseRecyclerAdapter<?>) users.getAdapter()).getDataCount() == count
                && users.getChildCount() >= count);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The separator goes only between names, so a count of 1 gives the single name alone.
            names.append(i == 0 ? "" : ", ").append(text(users.getChildAt(i), R.id.tv_name));
        }
        return names.toString();
    }

    @Test
    public void theFollowingListShowsWhomTheUserFollowsAndATapOpensTheirPage() {
        Activity following = list(0);
        assertEquals(following.getString(R.string.ugc_me_following), text(following.findViewById(R.id.header_view), R.id.title_tv));
        RecyclerView users = following.findViewById(R.id.rv_ugc_videos);
        assertEquals("Asha Rao, Meera Das", names(users, 2));

        // Child 1 is the second followed user, uid 1003 per the extra; the click only records the
        // start, which nextStarted reads back.
        users.getChildAt(1).performClick();
        Intent page = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1003", page.getStringExtra("user_id"));
    }

    @Test
    public void theFollowersListShowsWhoFollowsTheUser() {
        Activity followers = list(1);
        assertEquals(followers.getString(R.string.ugc_me_follower), text(followers.findViewById(R.id.header_view), R.id.title_tv));
        RecyclerView users = followers.findViewById(R.id.rv_ugc_videos);
        assertEquals("Asha Rao", names(users, 1));
        // A follower whom 1002 also follows shows the following label on its follow button.
        assertEquals("followed back", followers.getString(R.string.follow_following), text(users.getChildAt(0), R.id.follow_tv));
    }

    @Test
    public void unfollowingFromTheListTakesTheUserOffIt() {
        RecyclerView users = list(0).findViewById(R.id.rv_ugc_videos);
        names(users, 2);
        // Tapping the follow button of a followed user asks for confirmation; btnRight of the
        // latest dialog confirms, and the list reloads to one row.
        users.getChildAt(0).findViewById(R.id.follow_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertEquals("Meera Das", names(users, 1));
    }

    @Test
    public void searchingTheFollowedUsersShowsTheMatchesOrNoResult() {
        Activity following = list(0);
        // Waiting for the list first makes sure the followed users that search filters are loaded.
        names(following.findViewById(R.id.rv_ugc_videos), 2);
        following.findViewById(R.id.rlSearch).performClick();
        UGCMeFollowActivity host = (UGCMeFollowActivity) following;
        EditText query = following.findViewById(R.id.etSearchInput);
        // The input is focusable only while search mode is open; the same check, reversed, detects
        // leaving it after back.
        until("the search field", () -> query.isFocusable());

        query.setText("meera");
        RecyclerView found = following.findViewById(R.id.mSearchRecyclerView);
        assertEquals("Meera Das", names(found, 1));
        query.setText("nobody");
        // With no match, the message view under viewClick is shown and the results list is hidden.
        until("no result", () -> following.findViewById(R.id.viewClick).findViewById(R.id.tv_message).isShown());
        assertFalse(found.isShown());

        // onKeyDown is called directly and must return true, meaning back closed the search rather
        // than falling through.
        assertTrue("back leaves the search", host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        until("the list again", () -> !query.isFocusable());
        assertTrue(following.findViewById(R.id.rv_ugc_videos).isShown());
    }

    @Test
    public void afterTheScreenIsRebuiltBackStillLeavesTheSearch() {
        // recreate rebuilds the activity as after a configuration change, so the test checks that
        // back handling still works on the new instance; this controller bypasses start, so the
        // finally block ends it.
        ActivityController<UGCMeFollowActivity> screen = Robolectric.buildActivity(UGCMeFollowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UGCMeFollowActivity.class)).setup().recreate();
        try {
            UGCMeFollowActivity host = screen.get();
            host.findViewById(R.id.rlSearch).performClick();
            EditText query = host.findViewById(R.id.etSearchInput);
            until("the search field", () -> query.isFocusable());
            host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            until("the list again", () -> !query.isFocusable());
        } finally {
            screen.pause().stop().destroy();
        }
    }
}
