/*
 * Callbacks from the language picker: a tap on a language, or a press of the close button.
 */
package com.uc.vmlite.ui.ugc.language;

import com.uc.vmlite.language.LanguageItem;

public interface LanguageSelectListener {
    void onCancelled();

    void onLanguageSelected(LanguageItem language, int position);
}
