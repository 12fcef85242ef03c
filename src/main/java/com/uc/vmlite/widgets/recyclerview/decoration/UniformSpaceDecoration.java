/*
 * Gives every RecyclerView item the same inset on all four sides, set once in the constructor.
 */
package com.uc.vmlite.widgets.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UniformSpaceDecoration extends RecyclerView.ItemDecoration {
    private int space;


    public UniformSpaceDecoration(int firstItemOffset, int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        // Neighbours each add space, so 8 px gives a 16 px gap between items and 8 px at the list
        // edges.
        outRect.top = space;
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
    }
}
