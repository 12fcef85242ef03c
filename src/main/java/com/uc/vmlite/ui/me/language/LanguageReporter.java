/*
 * Sends an analytics event recording which app language the user selected, with the language
 * passed through unchanged.
 */
package com.uc.vmlite.ui.me.language;

import com.uc.vmlite.common.Analytics;

public class LanguageReporter {

    public static void reportLanguageSelected(String language) {
        Analytics.getInstance().logEvent("ugc_language", "action",
                "select_app_language", "language_type", language);
    }
}
