/*
 * Builds the "end" record of a video play. It pairs with a start through the "playid" that
 * PlayStartEvent left in LogManager.
 */
package com.uc.elverix.mack.stats;

import com.uc.elverix.mack.LogManager;
import com.uc.elverix.mack.util.LogUtils;

public class PlayEndEvent extends LogEvent {
    public PlayEndEvent() {
        setType("end");
        fillReferFields();
        setEventType("play");
        // The play id is read when the object is constructed, so PlayStartEvent.setVideoId must
        // already have run for the same play.
        setPlayId(LogManager.getInstance().getParam("playid"));
        setPage(LogManager.getInstance().getParam("page"));
    }

    private PlayEndEvent setPlayId(String playid) {
        this.params.put("playid", playid);
        return this;
    }

    public PlayEndEvent setVideoId(String videoId) {
        this.params.put("video_id", videoId);
        return this;
    }

    public PlayEndEvent setVideoTitle(String videoTitle) {
        this.params.put("video_title", videoTitle);
        return this;
    }

    @Override
    protected void fillReferFields() {
        super.fillReferFields();

        // If refer_page is still absent or null after the base fill, LogUtils.getReferPage
        // supplies it. refer_module is then read from LogManager again.
        if (!commonParams.containsKey("refer_page") || commonParams.get("refer_page") == null) {
            setReferPage(LogUtils.getReferPage());
        }
        setReferModule(LogManager.getInstance().getParam("refer_module"));
    }
}
