/*
 * Reads the state that startup leaves before each test: the screen width and height in AppConfig
 * must equal the pixel sizes of the display metrics.
 */
package com.uc.base.startup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.DisplayMetrics;

import com.uc.vmlite.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AppStartup as BaseApplication runs it before every test: the state it leaves behind.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenSizeIsStoredForTheRequests() {
        // Compared with the live metrics rather than fixed numbers, so the check holds for any
        // configured screen.
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        assertEquals(display.widthPixels, AppConfig.getConfigInt("screen_width"));
        assertEquals(display.heightPixels, AppConfig.getConfigInt("screen_height"));
    }
}
