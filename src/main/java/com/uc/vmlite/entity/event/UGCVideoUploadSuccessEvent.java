/*
 * Bus event with the ID and file path of an uploaded video.
 */
package com.uc.vmlite.entity.event;

public class UGCVideoUploadSuccessEvent implements BaseEvent {
    public String videoId;
    public String videoPath;
}
