/*
 * Applies a language chosen from LanguageManager's list to a BlockedActivity and checks three
 * outcomes: the "language" value in AppConfig, the content language in AppPrefs and the locale of
 * the activity's resources. indexOf maps a code to its place in that list, since applyLanguage
 * takes an index. The second test shows a pick of "ur" and a pick made in English mode both
 * storing "en" in AppConfig while the pick is kept as the content language.
 */
package com.uc.vmlite.language;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;
import com.uc.vmlite.language.widget.TextView;
import com.uc.vmlite.ui.me.BlockedActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {
    /**
     * Captured when the test instance is built and restored in tearDown, so a change to the
     * default locale during a test does not reach the next one.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static int indexOf(String code) {
        for (int i = 0; i < LanguageManager.getInstance().getLanguages().size(); i++) {
            if (LanguageManager.getInstance().getLanguages().get(i).getCode().equals(code)) {
                return i;
            }
        }
        // An unknown code fails the test with that code as the message, rather than passing a bad
        // index on.
        throw new AssertionError(code);
    }

    @Test
    public void pickedLanguageIsStoredAppliedAndRedrawn() {
        // English mode is turned off first, so "hi" is applied as itself.
        AppPrefs.setEnglishMode(false);
        Activity activity = Robolectric.buildActivity(BlockedActivity.class).setup().get();
        TextView label = new TextView(activity);
        label.setTextById(R.string.login_success);
        // The label is bound to a string id and then overwritten, so matching the resource
        // afterwards shows that applyLanguage redrew it from the id.
        label.setText("stale");

        LanguageManager.getInstance().applyLanguage(activity, indexOf("hi"));

        assertEquals("hi", AppConfig.getConfig("language"));
        assertEquals("hi", AppPrefs.getContentLanguage());
        assertEquals("hi", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(activity.getString(R.string.login_success), label.getText().toString());
    }

    @Test
    public void languagesWithoutOwnContentAndEnglishModeAskForEnglish() {
        Activity activity = Robolectric.buildActivity(BlockedActivity.class).setup().get();
        AppPrefs.setEnglishMode(false);
        LanguageManager.getInstance().applyLanguage(activity, indexOf("ur"));
        // For "ur", AppConfig gets "en" while the content language and the resource locale stay
        // "ur".
        assertEquals("en", AppConfig.getConfig("language"));
        assertEquals("ur", AppPrefs.getContentLanguage());
        assertEquals("ur", activity.getResources().getConfiguration().locale.getLanguage());

        // English mode keeps the pick for later but shows and asks for English.
        AppPrefs.setEnglishMode(true);
        LanguageManager.getInstance().applyLanguage(activity, indexOf("ta"));
        assertEquals("en", AppConfig.getConfig("language"));
        assertEquals("ta", AppPrefs.getContentLanguage());
        // This differs from the "ur" case only in the resource locale.
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
    }
}
