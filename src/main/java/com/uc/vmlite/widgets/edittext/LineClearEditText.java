/*
 * Draws a one-pixel-per-dp line under the text and shows the end drawable only while there is
 * text. A tap in the end padding clears the text. The text watcher keeps the drawable in step with
 * every edit, and the touch test checks that drawable before clearing.
 */
package com.uc.vmlite.widgets.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.uc.vmlite.R;

/**
 * Single-line input drawn over a bottom line, with a clear button at its end while it holds text:
 * a tap on the button empties the input.
 */
public class LineClearEditText extends AppCompatEditText {

    private final Paint linePaint = new Paint();
    private Drawable clearDrawable;

    public LineClearEditText(Context context) {
        this(context, null);
    }

    public LineClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LineClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(getResources().getColor(R.color.app_black_20_p));
        // Stroke width equals density, so the line is 1dp thick.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        clearDrawable = getResources().getDrawable(R.drawable.edit_clear);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the button has no size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // Text given in XML is set by the super constructor before the watcher exists, so the
        // button state is set once here.
        updateClearButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the end slot; the left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the drawable's width: with width 600 and total right
        // padding 80, an up event at x 520 or more clears.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is shifted by the scroll, so scroll offsets keep the line at the visible
        // bottom.
        float y = getHeight() - linePaint.getStrokeWidth() + getScrollY();
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
    }
}
