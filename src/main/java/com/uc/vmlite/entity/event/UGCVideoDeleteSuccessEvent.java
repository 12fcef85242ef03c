/*
 * Bus event carrying the ID of a video whose deletion succeeded.
 */
package com.uc.vmlite.entity.event;

/**
 * 作品删除
 *
 */

public class UGCVideoDeleteSuccessEvent implements BaseEvent {
    public String videoId;
    public UGCVideoDeleteSuccessEvent(String videoId) {
        this.videoId = videoId;

    }
}
