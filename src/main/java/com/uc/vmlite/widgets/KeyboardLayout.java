/*
 * Reports changes of the on-screen keyboard by watching global layouts of its view tree. The
 * layout listener is added on attach and removed on detach. On each layout it subtracts the bottom
 * of the visible window frame from the screen height and notifies OnKeyboardListener only when
 * that gap changes.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {

	private OnKeyboardListener keyboardListener;
	
	private boolean keyboardShown = false;
	
	/**
	 * Last computed gap; starts at -1, so the first layout pass normally triggers a callback.
	 */
	private int keyboardHeight = -1;

	private final GlobalLayoutListener globalLayoutListener = new GlobalLayoutListener();
	
	public KeyboardLayout(Context context) {
		this(context, null);
	}
	
	public KeyboardLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setKeyboardListener(OnKeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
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

	private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
		int screenHeight = 0;
		private Rect visibleFrame = new Rect();
		private int getScreenHeight() {
			// Cached after the first nonzero read, so later calls reuse it without asking
			// WindowManager.
			if(screenHeight > 0) return screenHeight;
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			screenHeight = wm.getDefaultDisplay().getHeight();
			return screenHeight;
		}
		@Override
		public void onGlobalLayout() {
			getWindowVisibleDisplayFrame(visibleFrame);
			int screenHeight = getScreenHeight();
			// Example: a 1920 screen whose visible bottom is 1100 gives 820, which is above
			// 1920/5=384, so shown is true; a gap of 0 gives false.
			int keyboardHeight = screenHeight - visibleFrame.bottom;
			// An unchanged gap returns early, so the listener hears only changes.
			if(KeyboardLayout.this.keyboardHeight == keyboardHeight) return;
			KeyboardLayout.this.keyboardHeight = keyboardHeight;
			// keyboard counts as shown when it hides more than a fifth of the screen
			boolean shown = Math.abs(keyboardHeight) > screenHeight / 5;
			keyboardShown = shown;
			if(keyboardListener != null) {
				keyboardListener.onKeyboardChanged(shown, keyboardHeight);
			}
		}
		
	}
	
	public interface OnKeyboardListener {
		public void onKeyboardChanged(boolean shown, int keyboardHeight);
	}
}
