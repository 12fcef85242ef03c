/*
 * Callback that receives the selected tab's position and the tag stored on its view.
 */
package com.uc.vmlite.widgets.navigation;

public interface OnTabSelectedListener {

    public void onTabSelected(int position, Object tag);
}
