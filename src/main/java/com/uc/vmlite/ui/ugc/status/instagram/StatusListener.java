/*
 * Callbacks from StatusLoader: onItemsLoaded after each new preview, onClosed when its WebView
 * cannot be built.
 */
package com.uc.vmlite.ui.ugc.status.instagram;

import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.List;

public interface StatusListener {
    void onItemsLoaded(List<UGCVideo> items);

    void onClosed();
}
