package com.uc.vmlite.ui.ugc.videodetail.content.view;

import android.view.View;

/**
 * Hands a content panel's view to the page that lays it out.
 */
public interface ContentViewProvider {
    View getView();
}
