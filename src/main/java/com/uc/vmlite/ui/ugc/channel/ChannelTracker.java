/*
 * Logs a channel_feed item_click analytics event tagged with the tab id of the clicked feed.
 */
package com.uc.vmlite.ui.ugc.channel;

import com.uc.vmlite.common.Analytics;

public class ChannelTracker {

    public static void reportItemClick(String feedId) {
        Analytics.getInstance().logEvent("channel_feed", "action", "item_click",
                "tabid", feedId);
    }
}
