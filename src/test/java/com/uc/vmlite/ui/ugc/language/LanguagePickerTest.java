/*
 * Drives the home screen's language button under Robolectric: it waits for the first feed load,
 * opens the picker dialog, taps a grid row, then checks the button label, the stored preference,
 * the request parameter and that the feed is fetched again. A second test taps the English mode
 * switch in the same dialog and checks the app's configuration locale and the language config key.
 * Each test builds its own MainActivity. LooperWait's server is started once for the class, and
 * the default locale is put back after each test.
 */
package com.uc.vmlite.ui.ugc.language;

import static com.uc.base.LooperWait.until;
import static com.uc.vmlite.ui.ugc.FeedRecorder.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.ugc.FeedRecorder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/** The language button of the home screen: the feed's content language, picked from a grid. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {
    /**
     * Read when the test instance is built, before the test body runs, so restoreLocale can put
     * back whatever default a test changes.
     */
    private final Locale locale = Locale.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class, before any test.
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void pickedLanguageIsShownStoredSentAndReloadsTheFeed() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recorder is made only after the first load has filled the cache, so anything it
        // hears later must come from the reload that the pick triggers.
        until("the feed", () -> FeedCache.getInstance().getItems("UGCVideoStatus") != null);
        FeedRecorder feed = new FeedRecorder("UGCVideoStatus");
        TextView button = home.findViewById(R.id.tv_language_setting);
        assertEquals("A", button.getText().toString());

        home.findViewById(R.id.iv_language_setting).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView grid = picker.findViewById(R.id.rv_language_select);
        // Seventeen languages, so index 16 is the last row.
        assertEquals(17, grid.getAdapter().getItemCount());
        // the current one, "All", is marked
        assertEquals(View.VISIBLE, row(grid, 16).itemView.findViewById(R.id.item_selected_icon).getVisibility());

        // Row 5 is the language whose code, going by the checks below, is ta.
        row(grid, 5).itemView.performClick();
        assertEquals(View.VISIBLE, row(grid, 5).itemView.findViewById(R.id.item_selected_icon).getVisibility());
        assertEquals(View.GONE, row(grid, 16).itemView.findViewById(R.id.item_selected_icon).getVisibility());
        // Advances the main looper's clock by 600 ms so work posted with a delay, such as closing
        // the dialog, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(picker.isShowing());
        assertEquals("த", button.getText().toString());
        // The preference keeps the short code, while the request parameter below carries the full
        // name.
        assertEquals("ta", AppPrefs.getContentLanguage());
        assertEquals("Tamil", BaseRequest2.create().getAllParams().get("content_language"));
        // Waits on the recorder made before the pick, which shows that the feed was requested
        // again.
        until("the feed again", () -> !feed.heard.isEmpty());
    }

    @Test
    public void withEnglishModeOffTheAppSpeaksThePickedLanguage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_language_setting).performClick();
        // Picks row 0 while English mode is still on; the checks after the switch show that this
        // row stands for hi.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_language_select), 0).itemView.performClick();
        // English mode, on at first, keeps the app in English whatever the feed's language
        assertEquals("en", home.getResources().getConfiguration().locale.getLanguage());
        assertEquals("en", AppConfig.getConfig("language"));

        home.findViewById(R.id.iv_language_setting).performClick();
        // The switch sits in the picker dialog, so the dialog is opened again first; turning
        // English mode off lets the picked language become the app's locale.
        ShadowDialog.getLatestDialog().findViewById(R.id.english_mode_switcher).performClick();
        assertFalse(AppPrefs.isEnglishMode());
        assertEquals("hi", home.getResources().getConfiguration().locale.getLanguage());
        assertEquals("hi", AppConfig.getConfig("language"));
    }
}
