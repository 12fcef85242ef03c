/*
 * Bus event carrying the ID of a shared video, read-only after construction.
 */
package com.uc.vmlite.entity.event;

public class UGCVideoShareEvent implements  BaseEvent {
    private String videoId;

    public UGCVideoShareEvent(String videoId) {
        this.videoId=videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
