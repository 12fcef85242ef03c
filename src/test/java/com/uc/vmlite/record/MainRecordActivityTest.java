/*
 * Starts the record screen with storage permissions granted and with the LooperWait server running
 * for the whole class. The screen has two layers: the MV list, recognised by its "Slideshow"
 * entry, and the album, the first child of layout_layer. tap() clicks a tab found by its shown
 * text. The test checks that back presses close the album first and then the screen.
 */
package com.uc.vmlite.record;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.mv.MvTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainRecordActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    private static void tap(View root, String tab) {
        View view = MvTestSupport.shownText(root, tab);
        // The shown text may not take clicks itself, so this climbs to the nearest parent that has
        // a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordScreenSwitchesBetweenTheMvPageAndTheAlbum() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainRecordActivity activity = Robolectric.buildActivity(MainRecordActivity.class).setup().get();
        // Runs the work the screen posts within its first 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View root = activity.getWindow().getDecorView();
        View mvList = activity.findViewById(R.id.recycleView);
        View album = ((ViewGroup) activity.findViewById(R.id.layout_layer)).getChildAt(0);
        // The list fills in later, so this waits for its Slideshow entry before checking that the
        // album is hidden.
        MvTestSupport.await("the MV list", () -> MvTestSupport.shownText(root, "Slideshow") != null);
        assertFalse(album.isShown());

        // the album comes up over the MV page
        tap(root, "Album");
        assertTrue(album.isShown());

        // back from the album goes to the MV page, and back from there closes the screen
        activity.onBackPressed();
        // Runs the work posted by the back press before the layers are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(album.isShown());
        assertTrue(mvList.isShown());
        assertFalse(activity.isFinishing());
        // The second back press finishes the activity at once, with no looper run needed.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
