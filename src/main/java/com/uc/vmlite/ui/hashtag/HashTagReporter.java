/*
 * Sends one click event recording that a video was tapped on the hashtag collections page, using
 * fixed page, module and action names.
 */
package com.uc.vmlite.ui.hashtag;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;

class HashTagReporter {
    static void reportCollectionClick() {
        ClickEvent event = new ClickEvent();
        event.setPage("hashtag_collections");
        event.setClickModule("video");
        event.setClickAction("click_video");
        LogWriter.sendLog(event);
    }
}
