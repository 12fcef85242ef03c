/*
 * Sends click logs for hashtags on the trending page. The two methods differ only in the module
 * and action values, and both report the position 1-based.
 */
package com.uc.vmlite.ui.discover;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;

public class HashtagTracker {
  public static void trackHashtagClick(int tagPos, String tagName) {
    ClickEvent ce = new ClickEvent();
    ce.setPage("trending_topics");
    ce.setClickModule("trending");
    ce.setClickAction("click_item");
    // A zero-based position of 0 is logged as "1".
    ce.addParam("hashtag_pos", String.valueOf(tagPos + 1));
    ce.addParam("hashtag_name", tagName);
    LogWriter.sendLog(ce);
  }

  static void trackTopicsHashtagClick(int tagPos, String tagName) {
    ClickEvent ce = new ClickEvent();
    ce.setPage("trending_topics");
    ce.setClickModule("topics");
    ce.setClickAction("click_hashtag_title");
    ce.addParam("hashtag_pos", String.valueOf(tagPos + 1));
    ce.addParam("hashtag_name", tagName);
    LogWriter.sendLog(ce);
  }
}
