/*
 * Builds the maps for the discover-screen hashtag events and sends them through Analytics. Every
 * event also gets the current uid and a fixed "UGCVideoDiscover" scene.
 */
package com.uc.vmlite.ui.discover;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.user.LoginHelper;

import java.util.HashMap;
import java.util.Map;

public class DiscoverAnalytics {
  public static void reportHashtagShow(String refer, String hashtags) {
    Map<String, String> stats = new HashMap<>();
    stats.put("refer", refer);
    stats.put("ids", hashtags);
    reportEvent("hashtag_tag_show", stats);
  }

  public static void reportHashtagClick(
      String refer, String position, String tagId, String language) {
    Map<String, String> stats = new HashMap<>();
    stats.put("refer", refer);
    stats.put("tagId", tagId);
    stats.put("discover_feed_position", position);
    stats.put("language", language);
    reportEvent("hashtag_tag_click", stats);
  }

  /**
   * The caller's map is changed in place with uid and scene added, so it must be mutable; both
   * helpers above pass a new HashMap.
   */
  public static void reportEvent(String action, Map<String, String> extra) {
    extra.put("uid", LoginHelper.getUid());
    extra.put("scene", "UGCVideoDiscover");
    Analytics.getInstance().logEventMap(action, extra);
  }
}
