/*
 * Opens two screens built on the app's activity bases, then destroys them in reverse order. It
 * checks which activities BaseApplication reports as top and previous at each step, and whether
 * MainActivity is started once none is left. The started intent is read from the shadow
 * application.
 */
package com.uc.vmlite.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.uc.vmlite.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app knows its screens in order, and closing the last side screen brings back the home. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTrackingTest {

    /**
     * Both screens are empty subclasses, so only the lifecycle handling of the base classes is
     * under test.
     */
    public static class SideScreen extends BaseFragmentActivity {
    }

    public static class PlainScreen extends BaseActivity {
    }

    @Test
    public void closingTheLastSideScreenOpensTheHome() {
        BaseApplication app = BaseApplication.getInstance();
        ActivityController<SideScreen> side = Robolectric.buildActivity(SideScreen.class).setup();
        ActivityController<PlainScreen> plain = Robolectric.buildActivity(PlainScreen.class).setup();
        assertEquals(plain.get(), app.getTopActivity());
        assertEquals(side.get(), app.getPreviousActivity());

        plain.pause().stop().destroy();
        assertEquals(side.get(), app.getTopActivity());
        assertNull("a screen is still open", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Destroying the last tracked screen leaves no top activity, and MainActivity is the next
        // intent the shadow application recorded.
        side.pause().stop().destroy();
        assertNull(app.getTopActivity());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
