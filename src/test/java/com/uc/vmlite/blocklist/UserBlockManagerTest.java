/*
 * Signs two robot accounts in and out in turn to check that the server keeps a block made by one
 * of them. The blocked side learns of the block at its next sign-in, and the blocker gets it back
 * with the user's name filled in. Unblocking reaches the listener just as blocking does.
 */
package com.uc.vmlite.blocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.manager.user.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserBlockManagerTest extends AppTestSupport {

    /** Signs in with the stand-in server's robot account, as the debug login does. */
    private static void robotSignIn(String robot, String uid) {
        LoginHelper.robotLogin(null, "robot", "test", null, null, robot);
        // Login finishes later, so this waits until LoginHelper reports the expected uid.
        until(() -> uid.equals(LoginHelper.getUid()));
    }

    @Test
    public void blockIsKeptOnTheServerForBothSides() {
        UserBlockManager blocks = UserBlockManager.getInstance();
        List<String> heard = new ArrayList<>();
        BlockListener listener = new BlockListener() {
            public void onBlocked(UGCUserDetail userDetail) {
                heard.add("blocked " + userDetail.mUserId);
            }

            public void onUnblocked(String userId) {
                heard.add("unblocked " + userId);
            }
        };
        blocks.addListener(listener);
        // The first account, uid 1001, does the blocking.
        robotSignIn("asha", "1001");

        UGCUserDetail vikram = new UGCUserDetail();
        vikram.mUserId = "1002";
        // Only the id is set; the name is checked later, as the server returns it.
        blocks.setBlocked(vikram, true);
        assertTrue(blocks.isBlocked("1002"));
        // The listener has already heard of the block when setBlocked returns.
        assertEquals("[blocked 1002]", heard.toString());

        // Signing out forgets the relations; the other side learns it at its next sign-in.
        LoginHelper.clearUser();
        assertTrue(blocks.getBlockedUsers().isEmpty());
        robotSignIn("vikram", "1002");
        // The second account finds it was blocked by 1001, while it has not blocked 1001 itself.
        until(() -> blocks.isBeenBlocked("1001"));
        assertFalse(blocks.isBlocked("1001"));

        LoginHelper.clearUser();
        robotSignIn("asha", "1001");
        // After sign-in the list is filled again from the server, so the test waits for it.
        until(() -> blocks.getBlockedUsers().size() == 1);
        assertEquals("Vikram Nair", blocks.getBlockedUsers().get(0).mUserName);

        // Unblocks using the detail the server sent back.
        blocks.setBlocked(blocks.getBlockedUsers().get(0), false);
        assertFalse(blocks.isBlocked("1002"));
        assertEquals("[blocked 1002, unblocked 1002]", heard.toString());
    }
}
