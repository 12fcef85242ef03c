/*
 * Builds the "start" record of a video play. When the video id is set, it creates a play id and
 * shares it through LogManager, so the matching PlayEndEvent can report the same id.
 */
package com.uc.elverix.mack.stats;

import com.uc.elverix.mack.LogManager;
import com.uc.elverix.mack.util.LogUtils;

public class PlayStartEvent extends LogEvent {
    public PlayStartEvent() {
        fillReferFields();
        setType("start");
        setEventType("play");
        setPage(LogManager.getInstance().getParam("page"));
    }

    private PlayStartEvent savePlayId(String videoId) {
        // Example: app key "k", video "v9" and a current time of 1000 give playid "k_v9_1000".
        // This id is stored in LogManager's "playid" and in this event's params.
        String playId = LogUtils.buildPageLogId(videoId);
        LogManager.getInstance().putParam("playid", playId);
        params.put("playid", playId);
        return this;
    }

    public PlayStartEvent setVideoId(String videoId) {
        savePlayId(videoId);
        this.params.put("video_id", videoId);
        return this;
    }

    public PlayStartEvent setVideoTitle(String videoTitle) {
        this.params.put("video_title", videoTitle);
        return this;
    }

}
