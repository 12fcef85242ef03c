package com.uc.base.net;

import com.uc.vmlite.common.Analytics;

/**
 * Statistics of recommended items and of the actions taken on them, logged as "net_stats" events
 * that Analytics uploads to the log server. A null value is logged as "".
 */
public class NetStats {

    public static void reportItem(String itemId, String position, String title, String source) {
        Analytics.getInstance().logEvent("net_stats", "action", "item",
                "item_id", text(itemId), "position", text(position),
                "title", text(title), "source", text(source));
    }

    public static void reportAction(String action, String id, String refer, String position,
                                    String channel, String extra) {
        Analytics.getInstance().logEvent("net_stats", "action", text(action),
                "id", text(id), "refer", text(refer), "position", text(position),
                "channel", text(channel), "extra", text(extra));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
