/*
 * Shows and hides the soft keyboard through the system InputMethodManager, and guesses from the
 * window's visible frame whether the keyboard is on screen. Each method returns quietly on a null
 * argument, and no state is kept between calls.
 */
package com.uc.vmlite.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
    /**
     * Asks the input method to show for editText with SHOW_FORCED, then calls toggleSoftInput with
     * the same show flag. Both calls go to the manager obtained from context.
     */
    public static void showKeyboard(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * Uses the view that currently has focus to find the window token, and does nothing when no
     * view has focus. Under the platform's HIDE_NOT_ALWAYS rule, a keyboard first shown with
     * SHOW_FORCED, as showKeyboard does, is left up. Any exception from the manager is swallowed.
     */
    public static void hideActivityKeyboard(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {

        }
    }

    // 可见区域高度在屏幕高度的 20%~80% 之间时认为软键盘弹出
    public static boolean isKeyboardVisible(Activity activity) {
        // Example: with a reported screen height of 2000 px, a visible frame of 1200 px passes
        // both bounds (below 1600, above 400) and counts as open, while 1900 px does not. Returns
        // false whenever the activity, window or decor view is missing.
        if (activity == null) {
            return false;
        }
        Rect r = new Rect();
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        View rootView = window.getDecorView();
        if (rootView == null) {
            return false;
        }
        rootView.getWindowVisibleDisplayFrame(r);
        return (r.height() < DeviceUtils.getScreenHeight(activity) * 0.8
                && r.height() > DeviceUtils.getScreenHeight(activity) * 0.2);
    }
}
