package com.uc.vmlite.widgets.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderSpaceDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int firstItemOffset;


    public HeaderSpaceDecoration(int firstItemOffset , int spacing) {
        this.firstItemOffset=firstItemOffset;
        this.spacing=spacing;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The item at adapter position 0 gets spacing plus firstItemOffset above it, e.g. 8
        // + 40 = 48 px. Every other item gets spacing alone.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing + firstItemOffset;
        } else {
            outRect.top = spacing;
        }

        // Only vertical space is added. The other three sides are always reset to zero.
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = 0;
    }

}
