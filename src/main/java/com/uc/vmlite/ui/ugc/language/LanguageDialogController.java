/*
 * Shows the language picker dialog and turns a pick into a language switch. show() attaches a
 * selection listener and a dismiss listener to the single dialog built in the constructor. A pick
 * applies the language through LanguageManager when its index differs from the current one, posts
 * an event on AppEventBus, logs the choice and then dismisses. The languageChanged flag is shared
 * by the listener, dismiss() and the dismiss handler, and is what onDialogClosed receives when a
 * callback is set.
 */
package com.uc.vmlite.ui.ugc.language;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.uc.vmlite.common.AppEventBus;
import com.uc.vmlite.common.AppGlobals;
import com.uc.vmlite.language.LanguageItem;
import com.uc.vmlite.language.LanguageManager;

/**
 * Controls the language selection dialog and the language switch.
 */
public class LanguageDialogController {
    private Context context;
    private LanguageSelectDialog dialog;
    private boolean languageChanged;
    private LanguageDialogCallback callback;

    /**
     * The context must be an Activity: the dialog is built from a cast, which throws
     * ClassCastException for any other context.
     */
    public LanguageDialogController(final Context context) {
        this.context = context;
        dialog = new LanguageSelectDialog((Activity) this.context);
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) dialog.hide();

        dialog.setOnDismissListener(this::onDialogDismissed);

        dialog.setListener(new LanguageSelectListener() {
            @Override
            public void onLanguageSelected(LanguageItem language, int position) {
                // Rebinds the grid; the tapped item has already stored its code as current, so it
                // redraws as selected.
                dialog.refreshLanguages();
                languageChanged = false;

                // Only a position different from LanguageManager's current index counts as a
                // change. Tapping the current language leaves languageChanged false and skips
                // applyLanguage and the bus post.
                if (LanguageManager.getInstance().getCurrentIndex() != position) {
                    languageChanged = true;
                    LanguageManager.getInstance().applyLanguage(context, position);
                    AppEventBus.getInstance().getLiveData().postValue(new Object());
                }
                // Dismissal is handed to AppGlobals.postDelayed with 500 ms rather than done at
                // once.
                AppGlobals.postDelayed(this::dismissDialog, 500L);
                // The name reported comes from the code the item just stored, so for "en" it is
                // the empty string.
                LanguageStats.reportLanguageSelected(LanguageHelper.getCurrentLanguageName(), "UGCHomeLanguageButton");
                LanguageTracker.trackLanguageClick(LanguageHelper.getCurrentLanguageName());
            }

            private void dismissDialog() {
                LanguageDialogController.this.dismiss();
            }

            @Override
            public void onCancelled() {
                languageChanged = false;
                LanguageDialogController.this.dismiss();
            }
        });
        // Shows only if the context is an Activity that is not finishing; otherwise the listeners
        // are set but nothing appears.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private void onDialogDismissed(DialogInterface di) {
        if (callback != null) {
            callback.onDialogClosed(languageChanged);
        }
    }

    public void dismiss() {
        if (context != null) {
            if (dialog != null && dialog.getWindow() != null && dialog.isShowing()) {
                if (context instanceof Activity) {
                    // No dismissal once the activity is destroyed and its window is gone; before
                    // API 17, which can't tell, none while it is finishing.
                    Activity activity = (Activity) context;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !activity.isDestroyed() : !activity.isFinishing()) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        }
        // Cleared on every call, even when nothing was dismissed.
        languageChanged = false;
    }

    public interface LanguageDialogCallback {
        void onDialogClosed(boolean languageChanged);
    }
}
