/*
 * Spaces a two-column grid by adapter position: even positions get the full spacing on the left
 * and half on the right, odd positions the reverse, and every item gets the full spacing on top.
 * With 16 pixels the gap between columns is 8 + 8 = 16.
 */
package com.uc.vmlite.mv;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc.vmlite.utils.DensityUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos % 2 == 0) {
            outRect.right = (outRect.left = spacing) / 2;
        } else {
            outRect.left = this.spacing / 2;
            outRect.right = this.spacing;
        }
        outRect.top = this.spacing;
    }

    public static SpaceItemDecoration createDefault() {
        return new SpaceItemDecoration(DensityUtils.dp2px(8.0F));
    }
}
