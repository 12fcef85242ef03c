package com.uc.vmlite.ui.ugc.videodetail.content.view;

import android.view.View;

/**
 * Hands the view a user interacts with to the container that lays it out.
 */
public interface InteractionViewProvider {
    View getInteractionView();
}
