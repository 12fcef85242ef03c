/*
 * Logs the album post-click event through the shared Analytics instance.
 */
package com.uc.vmlite.business.localvideos;

import com.uc.vmlite.common.Analytics;

public class AlbumTracker {

    public static void trackPostClick() {
        Analytics.getInstance().logEvent("album_post_ck");
    }

}
