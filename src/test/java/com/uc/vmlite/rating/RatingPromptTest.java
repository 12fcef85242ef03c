/*
 * Checks when the rating prompt appears. setUp selects no server and sets the five_stars_praise
 * threshold to 2, and tearDown clears the server setting. The first test posts three like events
 * while the home page is open and expects the dialog on home's next resume; the dialog's yes
 * button then opens the app's store page. The second test drives a RatingPrompt directly. It shows
 * that the day's likes minus unlikes must exceed the threshold and that a store app must be
 * installed. It also shows that once the prompt has been shown, a new instance does not show it
 * again.
 */
package com.uc.vmlite.rating;

import static com.uc.vmlite.manager.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.entity.event.UGCVideoLikeEvent;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.me.BlockedActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Before
    public void setUp() {
        AppTestSupport.server(AppTestSupport.NO_SERVER);
        AppConfig.setConfigInt("five_stars_praise", 2);
    }

    private static void installPlayStore() {
        // Installing a package under the store's package name is what lets the prompt find a store
        // to rate in.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
    }

    @After
    public void tearDown() {
        AppTestSupport.server(null);
    }

    @Test
    public void thirdLikeOfTheDayAsksForARatingOnTheNextVisitOfHome() {
        installPlayStore();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work home posts within its first second before the likes arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 3; i++) {
            // Three likes are one more than the threshold of 2.
            EventBus.getDefault().post(new UGCVideoLikeEvent(null, true));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming home is the next visit that shows the prompt.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.get().getString(R.string.rating_dialog_desc),
                ((TextView) dialog.findViewById(R.id.common_dialog_title)).getText().toString());
        started();
        dialog.findViewById(R.id.common_dialog_first_line_yes_button).performClick();
        List<Intent> store = started();
        assertEquals("market://details?id=com.uc.vmlite", store.get(store.size() - 1).getDataString());
        main.pause().stop().destroy();
    }

    @Test
    public void promptNeedsEnoughLikesAndThePlayStoreAndShowsOnce() {
        Activity activity = Robolectric.buildActivity(BlockedActivity.class).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        RatingPrompt prompt = new RatingPrompt();
        prompt.recordLike();
        prompt.recordLike();
        prompt.recordLike();
        // Three likes and one unlike leave a count of two.
        prompt.recordUnlike();
        // Two likes today are not more than the config's two.
        prompt.maybeShow(activity);
        // The latest dialog is still the earlier one, so nothing new was shown.
        assertSame(before, ShadowDialog.getLatestDialog());

        // This like brings the count to three, over the threshold, but the prompt still needs a
        // store.
        prompt.recordLike();
        // No store to rate in.
        prompt.maybeShow(activity);
        assertSame(before, ShadowDialog.getLatestDialog());

        installPlayStore();
        prompt.maybeShow(activity);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotSame(before, shown);
        shown.dismiss();
        // Closed without a choice, it still never comes back.
        new RatingPrompt().maybeShow(activity);
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }
}
