/*
 * A RecyclerView whose measured height and width can be capped by two layout attributes. A limit
 * of zero or less leaves the parent's measure spec in place.
 */
package com.uc.vmlite.widgets.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.uc.vmlite.R;

public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * Height limit of MaxHeightRecyclerView.
     */
    private int maxHeight;
    /**
     * Width limit of MaxHeightRecyclerView
     */
    private int maxWidth;

    public MaxHeightRecyclerView(Context context) {
        // Skips attribute reading, so both limits stay 0 and no cap applies.
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        readAttributes(context, attributeSet);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MaxHeightRecyclerView);
        // getLayoutDimension also accepts match_parent and wrap_content. These come back negative
        // and so disable the cap.
        maxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightRecyclerView_mhr_maxHeight, maxHeight);
        maxWidth = typedArray.getLayoutDimension(R.styleable.MaxHeightRecyclerView_mhr_maxWidth, maxWidth);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(final int defaultWidthSpec, final int defaultHeightSpec) {
        // The AT_MOST spec replaces the parent's spec outright. With maxHeight 600 the view
        // measures at most 600, whether the parent offered exactly 800 or only 400.
        final int calculatedHeightSpec = maxHeight > 0
                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                : defaultHeightSpec;
        final int calculatedWidthSpec = maxWidth > 0
                ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                : defaultWidthSpec;

        super.onMeasure(calculatedWidthSpec, calculatedHeightSpec);
    }
}
