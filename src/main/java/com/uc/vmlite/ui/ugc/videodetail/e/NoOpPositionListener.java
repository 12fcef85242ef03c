/*
 * Position listener that ignores selections and reports no position as selectable.
 */
package com.uc.vmlite.ui.ugc.videodetail.e;

public class NoOpPositionListener implements PositionListener {
    @Override
    public void onSelected(int position) {}

    @Override
    public boolean isSelectable(int position) {
        return false;
    }
}
