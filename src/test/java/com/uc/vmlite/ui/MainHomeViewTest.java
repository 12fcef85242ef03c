package com.uc.vmlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainHomeViewTest {

    @After
    public void tearDown() {
        AppTestSupport.server(null);
    }

    /** Lets the drawer slide: it moves as the window draws its frames. */
    private static void settle(MainActivity main) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void avatarOpensTheDrawerAndBackClosesItThenAsksTwiceBeforeLeaving() {
        AppTestSupport.server(AppTestSupport.NO_SERVER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        main.findViewById(R.id.login_avatar).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());

        // The first press only warns; a second one within two seconds leaves.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_tip2), AppTestSupport.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
