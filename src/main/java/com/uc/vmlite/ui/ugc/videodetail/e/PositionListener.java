/*
 * Callback for choosing a position and for checking whether a position may be chosen.
 */
package com.uc.vmlite.ui.ugc.videodetail.e;

public interface PositionListener {
    void onSelected(int position);
    boolean isSelectable(int position);
}
