/*
 * Detects the soft keyboard by comparing the activity content's display frame, captured once at
 * construction, with this view's visible frame after each global layout. While attached it listens
 * for layout passes, posts each check to run afterwards, and reports to KeyboardListener only when
 * the computed height changes. The keyboard counts as shown when that height is larger than a
 * fifth of the display height.
 */
package com.uc.vmlite.ui.ugc.videodetail.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.uc.vmlite.utils.DensityUtils;

public class KeyboardLayout extends RelativeLayout{

    private boolean keyboardShown = false;
    /**
     * Starts at -1 so the first measured height, unless it is -1, counts as a change and is
     * reported.
     */
    private int keyboardHeight = -1;
    /**
     * Filled once in the constructor and never refreshed; visibleFrame is updated on each check.
     */
    Rect displayFrame = new Rect();
    Rect visibleFrame = new Rect();

    private KeyboardListener keyboardListener;

    private final GlobalLayoutListener globalLayoutListener = new GlobalLayoutListener();

    public interface KeyboardListener {
        void onKeyboardStateChanged(boolean shown, int keyboardHeight);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public KeyboardLayout(Context context) {
        this(context, null, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Casts the context to Activity, so any other context fails here.
     */
    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ((Activity) getContext()).findViewById(android.R.id.content).getWindowVisibleDisplayFrame(displayFrame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    private int getKeyboardHeight() {
        // Equals displayFrame.bottom minus visibleFrame.bottom; bottoms of 1920 and 1100 give 820.
        return displayFrame.bottom - displayFrame.top - (visibleFrame.bottom - displayFrame.top);
    }

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Posting runs the measurement after the current layout pass has finished.
            post(() -> onLayoutChanged());
        }

        private void onLayoutChanged() {
            checkKeyboardState();
        }

        private void checkKeyboardState() {
            getWindowVisibleDisplayFrame(visibleFrame);
            int height = getKeyboardHeight();
            if (keyboardHeight == height) {
                return;
            }
            keyboardHeight = height;
            // The absolute value judges a negative difference by its size too; with a 1920 px
            // display the threshold is 384, so 820 counts as shown.
            boolean shown = Math.abs(height) > DensityUtils.getDisplayHeight() / 5;
            keyboardShown = shown;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardStateChanged(keyboardShown, keyboardHeight);
            }
        }
    }
}
