/*
 * Follows the unread-notice count from the server to the app's badges. It signs in account 1001
 * and starts home, then expects 1 on both the avatar badge and the drawer's notice count. It then
 * opens the messages screen and expects both badges to be hidden. AppTestSupport supplies signIn
 * and until, and until polls because the count arrives after startup.
 */
package com.uc.vmlite.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.ugc.im.ui.main.IMActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RedControlTest extends AppTestSupport {

    @Test
    public void unreadNoticesShowOnTheAvatarUntilListed() {
        // The stand-in server holds one unread notice for this account.
        signIn("1001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // One second of looper time lets home finish starting before the badges are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView avatarBadge = main.get().findViewById(R.id.drawer_redview_count);
        TextView drawerBadge = main.get().findViewById(R.id.tv_notice_red_view_count);

        until(() -> avatarBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", avatarBadge.getText().toString());
        assertEquals("1", drawerBadge.getText().toString());

        // The notices tab of the messages screen lists the notice, which reads it.
        Robolectric.buildActivity(IMActivity.class).setup();
        until(() -> avatarBadge.getVisibility() != View.VISIBLE);
        // The drawer badge is checked only after the avatar badge has cleared.
        assertTrue(drawerBadge.getVisibility() != View.VISIBLE);
        // Ends home's lifecycle before the test returns.
        main.pause().stop().destroy();
    }
}
