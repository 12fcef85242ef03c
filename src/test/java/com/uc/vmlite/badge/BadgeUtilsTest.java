/*
 * Checks the launcher badge count that BadgeUtils broadcasts. Additions add up, opening
 * EntranceActivity from the launch intent brings the count back to 0, and an addition made after
 * clearBadgeDelayed keeps the count from being cleared. Each check reads the newest badge
 * broadcast that Robolectric recorded.
 */
package com.uc.vmlite.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.uc.vmlite.ui.EntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BadgeUtilsTest {

    /**
     * Scans the recorded broadcasts from newest to oldest and returns the first badge update, or
     * null if none was sent.
     */
    private static Intent lastBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void notificationsCountOnTheIconUntilTheAppOpens() {
        BadgeUtils.addBadgeCount(2);
        BadgeUtils.addBadgeCount(1);

        Intent badge = lastBadge();
        // 2 then 1 add up to 3.
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(EntranceActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), badge.getStringExtra("badge_count_package_name"));

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Opens the app the way the launcher would, with its launch intent.
        Robolectric.buildActivity(EntranceActivity.class, launch).setup();
        // A second of main-looper time lets delayed work posted at the open run before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0, lastBadge().getIntExtra("badge_count", -1));
        assertEquals(0, BadgeUtils.getBadgeCount());
    }

    @Test
    public void newNotificationCancelsAPendingClear() {
        BadgeUtils.addBadgeCount(1);
        BadgeUtils.clearBadgeDelayed();
        BadgeUtils.addBadgeCount(1);
        // Two seconds pass without a clear: the second addition leaves the count at 1 plus 1, and
        // the last broadcast carries 2, not 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(2, BadgeUtils.getBadgeCount());
        assertEquals(2, lastBadge().getIntExtra("badge_count", -1));
    }
}
