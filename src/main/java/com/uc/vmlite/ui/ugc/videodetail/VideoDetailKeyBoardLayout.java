/*
 * Detects whether the soft keyboard is open by comparing the bottom of the window's visible
 * display frame with the screen height on every global layout pass. The caller has to call
 * registerLayoutListener to start watching and unregisterLayoutListener to stop, and detection
 * only runs while setInputWindowMonitor(true) is in effect. KeyboardListener is told the shown
 * state and the raw offset each time the offset changes.
 */
package com.uc.vmlite.ui.ugc.videodetail;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.uc.vmlite.utils.DeviceUtils;

public class VideoDetailKeyBoardLayout extends FrameLayout {
    private boolean keyboardShown = false;   //输入框是否弹出
    /**
     * Starting at -1 means the first measured offset normally differs and produces one callback,
     * even when it is 0.
     */
    private int lastKeyboardOffset = -1;   //上次计算的键盘偏移
    private boolean inputWindowMonitor = false;  //输入框是否在显示时开启监听
    private KeyboardWatcher layoutListener;
    private KeyboardListener keyboardListener;

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setInputWindowMonitor(boolean inputWindowMonitor) {
        this.inputWindowMonitor = inputWindowMonitor;
    }

    public VideoDetailKeyBoardLayout(Context context) {
        this(context, null);
    }

    public VideoDetailKeyBoardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDetailKeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One watcher instance is kept so unregisterLayoutListener can remove exactly the object
        // that was added.
        layoutListener = new KeyboardWatcher();
    }

    /**
     * Each call adds the listener again, so repeated calls without unregistering give repeated
     * registrations.
     */
    public void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @SuppressWarnings("deprecation")
    public void unregisterLayoutListener() {
        // removeGlobalOnLayoutListener is the older name of the same call, used below API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    private class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        Rect visibleFrame = new Rect();
        int screenHeight = 0;

        private int getScreenHeight() {
            // The height is read once and cached; a result of 0 or less is not cached, so it is
            // queried again on the next pass.
            if (screenHeight > 0) {
                return screenHeight;
            }
            screenHeight = DeviceUtils.getScreenHeight(getContext());
            return screenHeight;
        }

        @Override
        public void onGlobalLayout() {
            // While monitoring is off, keyboardShown and lastKeyboardOffset keep whatever values
            // they last had.
            if (!inputWindowMonitor) {
                return;
            }
            getWindowVisibleDisplayFrame(visibleFrame);

            int screenHeight = getScreenHeight();
            // Example: screen height 2000 and visible bottom 1200 give an offset of 800, which is
            // above 2000 / 5 = 400, so the keyboard counts as shown.
            int keyboardOffset = screenHeight - visibleFrame.bottom;
            if (lastKeyboardOffset != keyboardOffset) {
                lastKeyboardOffset = keyboardOffset;
                // The absolute value is compared, so a large negative offset also counts as shown.
                if (Math.abs(keyboardOffset) > screenHeight / 5) {
                    keyboardShown = true;
                } else {
                    keyboardShown = false;
                }
                // The listener hears only changes in offset; several layouts with the same offset
                // produce a single callback.
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardChanged(keyboardShown, keyboardOffset);
                }
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardChanged(boolean shown, int keyboardOffset);
    }
}
