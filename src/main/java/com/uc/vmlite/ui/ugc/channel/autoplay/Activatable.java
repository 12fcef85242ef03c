/*
 * Contract for list items that can be switched on and off while scrolling.
 */
package com.uc.vmlite.ui.ugc.channel.autoplay;

import android.view.View;

public interface Activatable {

    void activate();

    void deactivate();

    View getView();
}
