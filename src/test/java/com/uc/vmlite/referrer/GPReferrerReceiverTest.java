/*
 * Sends install-referrer intents straight to GPReferrerReceiver.onReceive and checks two effects.
 * First, ShareReferrerTracker turns a personal referrer into one start of the user page for that
 * user. Second, the receiver keeps at most five referrers a minute, and the info of the last one
 * kept is read back from gp_ref_info. setUp advances the main-looper clock by a growing number of
 * days, so each test runs outside the limiter window of the test before it.
 */
package com.uc.vmlite.referrer;

import static com.uc.vmlite.manager.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.manager.ShareReferrerTracker;
import com.uc.vmlite.ui.me.BlockedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPReferrerReceiverTest {

    /** The limiter lives as long as the process, so each test starts later than the last. */
    private static int runs;

    @Before
    public void setUp() {
        // The store sends the referrer long after the device started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(++runs));
    }

    private static void install(String referrer) {
        Context app = RuntimeEnvironment.getApplication();
        new GPReferrerReceiver().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    @Test
    public void sharedLinkInstallOpensTheSharedPageAtFirstStart() {
        // This referrer is percent-encoded, and the expected extras show it must still yield user
        // u5.
        install("type%3Dpersonal%26info%3Du5");

        Activity main = Robolectric.buildActivity(BlockedActivity.class).setup().get();
        ShareReferrerTracker tracker = new ShareReferrerTracker(main);
        // readReferrer must come before reportInstall, which starts the page from what was read.
        tracker.readReferrer();
        tracker.reportInstall();

        List<Intent> intents = started();
        assertEquals(1, intents.size());
        assertEquals("com.uc.vmlite.ui.ugc.userinfo.UserInfoActivity", intents.get(0).getComponent().getClassName());
        assertEquals("u5", intents.get(0).getStringExtra("user_id"));
        assertEquals("share_install", intents.get(0).getStringExtra("refer"));
    }

    @Test
    public void atMostFiveReferrersAMinute() {
        for (int i = 1; i <= 6; i++) {
            // Sends six referrers within the same minute, u1 to u6.
            install("type=personal&info=u" + i);
        }
        // Five pass the limit and u6 is dropped, so the stored info is u5.
        assertEquals("u5", AppConfig.getConfig("gp_ref_info"));

        // After a minute of looper time u7 is accepted, while u8 right after it leaves the stored
        // info at u7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        install("type=personal&info=u7");
        install("type=personal&info=u8");
        assertEquals("u7", AppConfig.getConfig("gp_ref_info"));
    }
}
