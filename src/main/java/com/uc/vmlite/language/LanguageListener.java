/*
 * Callback that LanguageManager.applyLanguage fires on every live registered listener after a
 * language switch.
 */
package com.uc.vmlite.language;

public interface LanguageListener {

    void onLanguageChanged();

}
