package com.uc.vmlite.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of a picker: VISIBLE_ITEMS rows of text with the selected row in the middle between two
 * divider lines. Dragging or flinging turns the wheel, which always comes to rest on a whole row.
 */
class WheelView extends View {

    interface OnItemSelectedListener {
        void onItemSelected(WheelView wheel, int index);
    }

    private static final int VISIBLE_ITEMS = 7;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final OverScroller scroller;
    private List<?> items = new ArrayList<>();
    private String label = "";
    private boolean centerLabel = true;
    private int dividerType;
    private float lineSpacingMultiplier = 1.6f;
    private float offsetY; // scroll position in pixels; row i is centred at i * itemHeight
    private int selected;
    private float lastY;
    private VelocityTracker velocityTracker;
    private OnItemSelectedListener listener;

    WheelView(Context context, PickerConfig config) {
        super(context);
        scroller = new OverScroller(context);
        float textSize = config.contentSize * getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(config.textColorCenter);
        outPaint.setTextSize(textSize);
        outPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setColor(config.textColorOut);
        dividerPaint.setColor(config.dividerColor);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        centerLabel = config.centerLabel;
        dividerType = config.dividerType;
        lineSpacingMultiplier = config.lineSpacingMultiplier;
    }

    void setItems(List<?> items) {
        this.items = items == null ? new ArrayList<>() : items;
        setSelected(Math.min(selected, Math.max(0, this.items.size() - 1)));
    }

    void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    Object getItem(int index) {
        return items.get(index);
    }

    int getSelected() {
        return selected;
    }

    void setSelected(int index) {
        scroller.forceFinished(true);
        selected = Math.max(0, Math.min(index, items.size() - 1));
        offsetY = selected * itemHeight();
        invalidate();
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (itemHeight() * VISIBLE_ITEMS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int first = (int) Math.floor(offsetY / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            float y = centerY + i * itemHeight - offsetY;
            boolean inCenter = Math.abs(y - centerY) < itemHeight / 2;
            Paint paint = inCenter ? centerPaint : outPaint;
            String text = String.valueOf(items.get(i));
            if (!centerLabel || inCenter) {
                text += label;
            }
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
        // Divider type 0 spans the wheel; type 1 spans the selected text.
        float left = 0;
        float right = getWidth();
        if (dividerType == 1 && !items.isEmpty()) {
            float half = centerPaint.measureText(items.get(selected) + label) / 2 + itemHeight / 4;
            left = centerX - half;
            right = centerX + half;
        }
        canvas.drawLine(left, centerY - itemHeight / 2, right, centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(left, centerY + itemHeight / 2, right, centerY + itemHeight / 2, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(offsetY + lastY - event.getY());
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int max = (int) ((items.size() - 1) * itemHeight());
                scroller.fling(0, (int) offsetY, 0, velocity, 0, 0, 0, Math.max(0, max));
                // The fling ends on a whole row, so the wheel never rests between two.
                scroller.setFinalY(Math.round(Math.round(scroller.getFinalY() / itemHeight()) * itemHeight()));
                postInvalidateOnAnimation();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            if (scroller.isFinished()) {
                setSelected(selected);
            }
            postInvalidateOnAnimation();
        }
    }

    private void scrollTo(float y) {
        float max = Math.max(0, (items.size() - 1) * itemHeight());
        offsetY = Math.max(0, Math.min(y, max));
        int index = Math.round(offsetY / itemHeight());
        if (index != selected && index < items.size()) {
            selected = index;
            if (listener != null) {
                listener.onItemSelected(this, index);
            }
        }
        invalidate();
    }
}
