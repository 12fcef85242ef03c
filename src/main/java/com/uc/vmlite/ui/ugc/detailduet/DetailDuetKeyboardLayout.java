/*
 * Detects the soft keyboard from global layout passes: each pass measures the window's visible
 * frame and subtracts its bottom from the display height, treating the difference as the keyboard
 * height. When that height differs from the last one seen, it is stored and reported to the
 * listener with a shown flag. The flag is true when the gap exceeds a fifth of the display height.
 * Passes that yield the same height are dropped, so the listener only hears about changes.
 */
package com.uc.vmlite.ui.ugc.detailduet;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DetailDuetKeyboardLayout extends FrameLayout {
    private KeyboardListener keyboardListener;
    private boolean mKeyboardShow = false;

    /**
     * Starts at -1 so the first layout pass is reported unless its computed height happens to
     * equal -1.
     */
    private int lastKeyboardHeight = -1;

    public DetailDuetKeyboardLayout(Context context) {
        this(context, null, 0);
    }

    public DetailDuetKeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailDuetKeyboardLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered once at construction, so keyboard tracking runs for every instance even
        // before a listener is set.
        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        Rect visibleFrame = new Rect();
        int screenHeight = 0;

        /**
         * Caches the first positive display height, and later calls return it without asking the
         * WindowManager again.
         */
        private int getScreenHeight() {
            if (screenHeight > 0) {
                return screenHeight;
            }
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            screenHeight = wm.getDefaultDisplay().getHeight();
            return screenHeight;
        }

        @Override
        public void onGlobalLayout() {
            getWindowVisibleDisplayFrame(visibleFrame);
            int currentScreenHeight = getScreenHeight();
            int keyboardHeight = currentScreenHeight - visibleFrame.bottom;
            // Layout passes are frequent, so equal heights return early to avoid repeated
            // callbacks with the same values.
            if (lastKeyboardHeight == keyboardHeight) {
                return;
            }
            lastKeyboardHeight = keyboardHeight;
            // Example: display 1920, visible bottom 1100 gives height 820, which exceeds 384
            // (1920/5), so shown is true; a bottom of 1920 gives 0 and shown false.
            boolean currentShow = Math.abs(keyboardHeight) > (currentScreenHeight / 5);
            mKeyboardShow = currentShow;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardChanged(mKeyboardShow, keyboardHeight);
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardChanged(boolean shown, int keyboardHeight);
    }
}
