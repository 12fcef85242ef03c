/*
 * Receives page moves; the old position is RecyclerView.NO_POSITION when a page is first attached.
 */
package com.uc.vmlite.ui.ugc.videodetail.pager;

public interface PageChangeListener {
    void onPageChanged(int oldPosition, int newPosition);
}
