/*
 * Draws a thin light-grey line under RecyclerView items and reserves matching space below them.
 * getItemOffsets adds dividerHeight of bottom space to every item except the adapter's last one.
 * onDraw then fills that space under each attached child, widened by the child's margins.
 */
package com.uc.vmlite.ui.me.notice;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc.vmlite.common.AppContextProvider;
import com.uc.vmlite.utils.DensityUtils;

public class NoticeDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Half a dp is converted to pixels once, when the class loads, from the application context,
     * and the value is shared by all instances.
     */
    private final static int dividerHeight = DensityUtils.dpToPx(AppContextProvider.getContext(), 0.5f);
    private Paint dividerPaint;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // The paint is created on the first draw and reused on later frames.
        initPaint();
        drawDividers(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom inset is set, and the last adapter position gets 0, so no gap follows
        // the final item.
        outRect.set(0, 0, 0, parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 ? 0 : dividerHeight);
    }

    private void drawDividers(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // The loop stops before the last attached child. Each rectangle starts just below the
        // child's bottom margin and spans its width plus its left and right margins.
        for (int i = 0; i < childCount - 1; i++) {
            View itemView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            int left = itemView.getLeft() - params.leftMargin;
            int top = itemView.getBottom() + params.bottomMargin;
            c.drawRect(left, top, itemView.getRight() + params.rightMargin, top + dividerHeight, dividerPaint);
        }
    }

    private void initPaint() {
        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setAntiAlias(true);
            dividerPaint.setColor(Color.parseColor("#f3f2f2"));
        }
    }


}
