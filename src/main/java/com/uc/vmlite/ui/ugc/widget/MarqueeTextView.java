/*
 * Scrolls its text sideways in a loop by reposting itself as a Runnable every 32ms and shifting
 * the scroll position 1dp per tick; once the text has moved a full text width plus a 24dp gap out
 * of view, it jumps to the opposite side and scrolls back in. Scrolling begins only when something
 * posts this runnable; detaching sets a flag that ends the loop at the next tick.
 */
package com.uc.vmlite.ui.ugc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.uc.vmlite.utils.DeviceUtils;

public class MarqueeTextView extends TextView implements Runnable {
    private int textWidth;
    private int scrollOffset;
    private boolean stopped = false;
    private final int gap;

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gap = DeviceUtils.dpToPx(24, context);
    }

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        textWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the stop flag but does not repost, so scrolling resumes only when run() is posted
        // again.
        stopped = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
    }

    @Override
    public void run() {
        // Before the first measure textWidth is 0 and the tick exits without reposting, so posting
        // too early scrolls nothing.
        if (textWidth == 0) {
            return;
        }
        scrollOffset -= DeviceUtils.dpToPx(1, getContext());
        if (scrollOffset > 0 && getTranslationX() > 0) {
            setTranslationX(0);
        }
        scrollTo(scrollOffset, 0);
        if (stopped) {
            return;
        }
        // With a 300px text width and a 72px gap, once scrollX reaches -372 the offset jumps to
        // +372 and the decreasing offset carries the text back into view from the other side.
        if (getScrollX() <= -(textWidth + gap)) {
            scrollOffset = textWidth + gap;
            scrollTo(scrollOffset, 0);
        }
        postDelayed(this, 32);
    }


    private void stopScrolling() {
        stopped = true;
    }
}
