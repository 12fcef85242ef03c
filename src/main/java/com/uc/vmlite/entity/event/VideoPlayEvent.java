package com.uc.vmlite.entity.event;

/**
 * Posted when a video starts to play, with its url.
 */
public class VideoPlayEvent implements BaseEvent {
    private String url;

    public VideoPlayEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
