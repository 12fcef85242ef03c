package com.uc.vmlite.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.uc.base.LooperWait;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.ui.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start from the launcher icon, as the README's start does it: the Application, EntranceActivity,
 * MainActivity and what they start run without throwing, and the home screen shows feed items that
 * the stand-in server answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartProgram.PhoneFileObserver.class)
public class StartTest {
    /** What a thread of the program throws and nothing catches; on a device it ends the app. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private static Thread.UncaughtExceptionHandler previous;

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
    }

    @AfterClass
    public static void stopServer() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        LooperWait.stopServer();
    }

    @After
    public void leaveTheApp() {
        StartProgram.Launch.close();
    }

    @Test
    public void launcherIconOpensHomeWithFeedItems() throws Exception {
        Activity home = StartProgram.Launch.launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertEquals(MainActivity.class, home.getClass());
        assertTrue("the home screen shows no feed item", StartProgram.Launch.feedItems(home) > 0);
        assertTrue("a thread crashed: " + crashes, crashes.isEmpty());
    }

    @Test
    public void withStorageAllowedTheHomeScreenOpensThoughWhatsAppHasNoFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = StartProgram.Launch.launch();

        assertEquals(MainActivity.class, home.getClass());
        assertTrue(StartProgram.Launch.feedItems(home) > 0);
        assertTrue("a thread crashed: " + crashes, crashes.isEmpty());
    }
}
